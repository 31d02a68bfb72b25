/*
 * Shows a month calendar: a grid of day cells above a list of the selected day's events. The
 * fragment's year and 1-based month define the shown month. The previous and next buttons change
 * them, rebuild the grid through GridCellAdapter.setMonthAndYear and then notify
 * onMonthChangedListener. Each rebuild encodes every cell as a "day-KIND-MonthName-year" string,
 * selects today's day number, and refills mCurrentEvents from mData through selectCurrentDayEvents
 * for EventListItemAdapter to draw. mData holds per-day objects whose events carry a yyyyMMdd
 * date, HHmm start and end times, a job and a count or qty.
 */
package com.talvitec.jobpannelbside;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {
    public interface OnMonthChangedListener {
        public void onMonthChanged();
    }

    protected GridView mCalendarGridView;
    protected TextView mYearMonthText;
    protected GridCellAdapter mAdapter;
    /**
     * Each entry has an int day and an events array. An event counts for a cell only if its date
     * falls in the shown year and month.
     */
    protected JSONArray mData = new JSONArray();
    /**
     * Holds the full cell string of the selected day, so getView's string comparison never matches
     * the same day number in another month.
     */
    protected String seletectedDay;
    /**
     * Together with month below (1 to 12), these fields are read directly when building yyyyMMdd
     * strings, so they must already hold the shown month before any rebuild.
     */
    protected int year;
    protected int month;

    protected OnMonthChangedListener onMonthChangedListener = null;

    protected ListView mEventListView;
    protected EventListItemAdapter mEventListItemAdapter;
    protected JSONArray mCurrentEvents = new JSONArray();
    /**
     * Picks which number each event row shows: count when true, qty when false.
     */
    protected boolean showCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        onMonthChangedListener = listener;
    }

    /**
     * Also serves as the event list's row count. Any count above mCurrentEvents.length() adds rows
     * drawn with the add-event layout.
     */
    public int getEventListCount() {
        return mCurrentEvents.length();
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity, so they must already be in its hierarchy when this
        // runs.
        mEventListView = (ListView)getActivity().findViewById(R.id.event_list_view);
        // Created before GridCellAdapter, because that constructor already calls
        // selectCurrentDayEvents, which notifies this adapter.
        mEventListItemAdapter = new EventListItemAdapter(getActivity());
        mEventListView.setAdapter(mEventListItemAdapter);

        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; adding 1 gives the 1-to-12 month the rest of this code
        // expects.
        month = cal.get(Calendar.MONTH) + 1;
        mCalendarGridView = (GridView)getActivity().findViewById(R.id.calendar);
        // year and month are set above, before the adapter's first printMonth formats dates from
        // them.
        mAdapter = new GridCellAdapter(getActivity(), month, year);
        mCalendarGridView.setAdapter(mAdapter);

        mYearMonthText = (TextView)getActivity().findViewById(R.id.year_month_text);
        mYearMonthText.setText(year + "-" + (month));

        ImageView preMonthButton = (ImageView)getActivity().findViewById(R.id.previous_month_button);
        preMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from month 1 wraps to 12 of the previous year. The fields change
                // before the adapter rebuilds, since printMonth and the event lookup read them.
                month--;
                if (month == 0) {
                    month = 12;
                    year--;
                }
                mAdapter.setMonthAndYear(month, year);
                mYearMonthText.setText(year + "-" + (month));
                // Fires after the grid is rebuilt, so the listener sees year and month already
                // holding the new month.
                if (onMonthChangedListener != null) {
                    onMonthChangedListener.onMonthChanged();
                }
            }
        });

        ImageView nextMonthButton = (ImageView)getActivity().findViewById(R.id.next_month_button);
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going past 12 wraps to month 1 of the next year.
                month++;
                if (month == 13) {
                    month = 1;
                    year++;
                }
                mAdapter.setMonthAndYear(month, year);
                mYearMonthText.setText(year + "-" + (month));
                if (onMonthChangedListener != null) {
                    onMonthChangedListener.onMonthChanged();
                }
            }
        });
    }

    /**
     * Builds and draws the grid: seven weekday headers, then the month's days padded with greyed
     * days of the neighbouring months. Each cell is a string that getView splits on '-'.
     */
    public class GridCellAdapter extends BaseAdapter {
        private final Context _context;
        private final List<String> list;
        private static final int DAY_OFFSET = 1;
        private final String[] weekdays = new String[] { "日", "一", "二", "三", "四", "五", "六" };
        private final String[] months = { "January", "February", "March", "April",
                "May", "June", "July", "August", "September", "October",
                "November", "December" };
        /**
         * February is listed as 28 days; printMonth adds the leap day.
         */
        private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30,
                31, 30, 31 };
        private int daysInMonth;
        /**
         * Day of month when the adapter was built; each rebuilt month selects this day number.
         */
        private int currentDayOfMonth;
        private int currentWeekDay;
        private static final String tag = "GridCellAdapter";

        public GridCellAdapter(Context context, int month, int year) {
            _context = context;
            this.list = new ArrayList<String>();
            Calendar calendar = Calendar.getInstance();
            setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
            setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
            printMonth(month, year);
        }

        public void setMonthAndYear(int month, int year) {
            printMonth(month, year);
            notifyDataSetChanged();
        }

        private String getMonthAsString(int i) {
            return months[i];
        }

        private String getWeekDayAsString(int i) {
            return weekdays[i];
        }

        private int getNumberOfDaysOfMonth(int i) {
            return daysOfMonth[i];
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Grid items report as disabled, so the GridView handles no item clicks itself; each date
         * TextView gets its own click listener in getView.
         */
        @Override
        public boolean areAllItemsEnabled() { return false; }

        @Override
        public boolean isEnabled(int index) { return false; }

        /**
         * mm is 1-based. The list is cleared and refilled, and the selection and event list follow
         * the new month.
         */
        private void printMonth(int mm, int yy) {
            int trailingSpaces = 0;
            int daysInPrevMonth;
            int prevMonth;
            int prevYear;
            int nextMonth;
            int nextYear;

            list.clear(); // This is the start of your new calendar, so we clear out the previous.

            int currentMonth = mm - 1; // zero-based month index
            getMonthAsString(currentMonth);
            daysInMonth = getNumberOfDaysOfMonth(currentMonth);

            // First day of the shown month; its weekday fixes how many previous-month days lead
            // the grid.
            GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);


            // Work out the neighbouring months and their years.
            if (currentMonth == 11){  // if we are in december, wrap around to jan. - January has index of zero
                prevMonth = currentMonth-1;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 0;
                prevYear = yy;
                nextYear = yy + 1;
            } else if (currentMonth == 0){ // if we are in January, wrap back to december - December is index 11
                prevMonth = 11;
                prevYear = yy - 1;
                nextYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 1;  // february has index 1
            } else {
                prevMonth = currentMonth-1;
                nextMonth = currentMonth+1;
                nextYear = yy;
                prevYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            }

            // DAY_OF_WEEK counts Sunday as 1, so a month starting on Wednesday gives 3 greyed
            // cells, matching the Sunday-first headers. This local shadows the field of the same
            // name.
            int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
            trailingSpaces = currentWeekDay;

            // In a leap year February grows from 28 to 29 days.
            if (cal.isLeapYear(cal.get(Calendar.YEAR)) && mm == 2) {
                ++daysInMonth;
            }
            // When the shown month is March, prevMonth is February, and its length grows for a
            // leap prevYear.
            if (cal.isLeapYear(prevYear) && prevMonth == 1) {
                ++daysInPrevMonth;
            }

            // Weekday header row
            for (int i = 0; i < 7; i++) {
                list.add(weekdays[i]);
            }

            // Trailing Month days
            for (int i=0; i < trailingSpaces; i++) {
                // Adds the previous month's last days: with 3 leading cells and a 30-day previous
                // month this adds 28, 29 and 30.
                list.add(String.valueOf((daysInPrevMonth - trailingSpaces + 1) + i) + "-OTHERMONTH-" + getMonthAsString(prevMonth) + "-" + prevYear);
            }

            // Current Month Days
            for (int i = 1; i <= daysInMonth; i++) {
                // Day 7 of March becomes 7-CURRENT-March- followed by the year. getView reads
                // parts 0 to 3 back as day, kind, month name and year.
                String dayToBeAdded = String.valueOf(i) + "-CURRENT-" + getMonthAsString(currentMonth) + "-" + yy;
                list.add(dayToBeAdded);
                // Today's day number is selected in whatever month is shown.
                if (i == getCurrentDayOfMonth()) {
                    CalendarFragment.this.seletectedDay = dayToBeAdded;
                }
            }

            // Leading Month days, filling up the last row
            for (int i = 0; i < list.size() % 7; i++) {
                list.add(String.valueOf(i+1) + "-OTHERMONTH-" + getMonthAsString(nextMonth) + "-" + nextYear);
            }

            // Refills the event list for the selected day number in the newly shown month.
            selectCurrentDayEvents(getCurrentDayOfMonth());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Rows are recycled, so the day-cell code below sets background and colour again on
            // each pass.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.grid_item_calendar_date, parent, false);
            }

            final TextView dateText = (TextView) row.findViewById(R.id.date_text);

            final String currentDayString = list.get(position);
            // The first seven cells are weekday headers with no '-' parts to split.
            if (position < 7) {
                dateText.setText(currentDayString);
                dateText.setTextColor(getResources().getColor(R.color.calendar_date_not_current_month));
            } else {
                String[] day_color = currentDayString.split("-");
                final String theday = day_color[0];
                final String themonth = day_color[2];
                final String theyear = day_color[3];
                dateText.setText(theday);
                // The tag keeps day, month name and year, dropping the kind part.
                dateText.setTag(theday + "-" + themonth + "-" + theyear);
                if (day_color[1].equals("OTHERMONTH")) {
                    dateText.setTextColor(getResources().getColor(R.color.calendar_date_not_current_month));
                }
                if (day_color[1].equals("CURRENT")) {
                    dateText.setTextColor(getResources().getColor(R.color.calendar_date_current_month));
                }
                // The selected look takes precedence over the event marker.
                if (CalendarFragment.this.seletectedDay.equals(currentDayString)) {
                    dateText.setBackgroundResource(R.drawable.date_selected_bg);
                    dateText.setTextColor(Color.WHITE);
                } else {
                    try {
                        boolean empty = true;
                        // Scans for the first mData entry with this day number; other-month cells
                        // fail the CURRENT check and never match.
                        for (int i = 0; i < CalendarFragment.this.mData.length(); ++i) {
                            JSONObject object = CalendarFragment.this.mData.getJSONObject(i);
                            int d = object.getInt("day");

                            if (day_color[1].equals("CURRENT") && d == Integer.parseInt(theday)) {
                                if (object.has("events")) {
                                    JSONArray events = object.getJSONArray("events");
                                    int count = 0;
                                    for (int j = 0; j < events.length(); ++j) {
                                        JSONObject event =  events.getJSONObject(j);
                                        String date = event.getString("date");
                                        // Four-digit year, then two-digit month and day from the
                                        // fragment's fields, so month 3 day 7 ends in 0307. An
                                        // event marks the cell only if its date equals this
                                        // string.
                                        String day = String.format("%04d%02d%02d", CalendarFragment.this.year, CalendarFragment.this.month, d);
                                        if (date.equals(day)) {
                                            ++count;
                                            // One matching event is enough to mark the cell, so
                                            // the scan stops there.
                                            break;
                                        }
                                    }
                                    if (count > 0) {
                                        dateText.setBackgroundResource(R.drawable.date_with_event_bg);
                                        empty = false;
                                    }
                                }
                                // Only the first entry with this day number is consulted.
                                break;
                            }
                        }
                        // Clears any background left on a recycled view when the day has no event
                        // in the shown month.
                        if (empty) {
                            dateText.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full cell string is stored, tying the selection to this cell's kind,
                        // month and year.
                        CalendarFragment.this.seletectedDay = currentDayString;
                        // A greyed day of another month has none of the shown month's events.
                        selectCurrentDayEvents(day_color[1].equals("CURRENT") ? Integer.parseInt(theday) : 0);
                        // Redraws the grid so the selected background moves to this cell.
                        notifyDataSetChanged();
                    }
                });
            }

            return row;
        }

        /**
         * theday is a day number in the shown month. The list is replaced by a new array and
         * refilled from the first mData entry with that day, keeping the events whose yyyyMMdd
         * date matches.
         */
        public void selectCurrentDayEvents(int theday) {
            try {
                CalendarFragment.this.mCurrentEvents = new JSONArray();
                for (int i = 0; i < CalendarFragment.this.mData.length(); ++i) {
                    JSONObject object = CalendarFragment.this.mData.getJSONObject(i);
                    int day = object.getInt("day");
                    if (day == theday) {
                        // getJSONArray throws if the entry has no events; the catch below then
                        // keeps whatever was collected so far.
                        JSONArray events = object.getJSONArray("events");
                        for (int j = 0; j < events.length(); ++j) {
                            JSONObject event =  events.getJSONObject(j);
                            String date = event.getString("date");
                            String currentDay = String.format("%04d%02d%02d", CalendarFragment.this.year, CalendarFragment.this.month, day);
                            if (date.equals(currentDay)) {
                                CalendarFragment.this.mCurrentEvents.put(event);
                            }
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSON error, so the list always redraws from the current
            // mCurrentEvents.
            CalendarFragment.this.mEventListItemAdapter.notifyDataSetChanged();
        }

        public int getCurrentDayOfMonth() {
            return currentDayOfMonth;
        }
        private void setCurrentDayOfMonth(int currentDayOfMonth) {
            this.currentDayOfMonth = currentDayOfMonth;
        }
        public void setCurrentWeekDay(int currentWeekDay) {
            this.currentWeekDay = currentWeekDay;
        }
        public int getCurrentWeekDay() {
            return currentWeekDay;
        }
    }

    /**
     * Draws mCurrentEvents as rows; positions past its length use the add-event layout.
     */
    public class EventListItemAdapter extends BaseAdapter {
        private final Context _context;

        public EventListItemAdapter(Context context) {
            _context = context;
        }

        /**
         * Two layouts, so the list only hands back recycled rows for positions of the same type.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mCurrentEvents.length()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getCount() {
            return getEventListCount();
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The layout is chosen only when inflating; a reused row already has the layout of
                // its type.
                if (getItemViewType(index) == 0) {
                    row = inflater.inflate(R.layout.list_item_event, parent, false);
                } else {
                    row = inflater.inflate(R.layout.list_item_add_event, parent, false);
                }
            }

            if (getItemViewType(index) == 0) {
                try {
                    JSONObject object = CalendarFragment.this.mCurrentEvents.getJSONObject(index);
                    TextView timeTv = (TextView)row.findViewById(R.id.time_tv);
                    String startTime = object.getString("startTime");
                    String endTime = object.getString("endTime");
                    // Times are HHmm strings, so 0930 and 1730 show as 09:30 - 17:30; each must
                    // have at least four characters.
                    timeTv.setText(startTime.substring(0, 2) + ":" + startTime.substring(2, 4) + " - " +
                        endTime.substring(0, 2) + ":" + endTime.substring(2, 4));

                    TextView jobTv = (TextView)row.findViewById(R.id.job_tv);
                    jobTv.setText(object.getString("job"));

                    TextView countTv = (TextView)row.findViewById(R.id.count_tv);
                    if (showCount) {
                        countTv.setText(object.getInt("count") + "");
                    } else {
                        countTv.setText(object.getInt("qty") + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return row;
        }
    }
}
