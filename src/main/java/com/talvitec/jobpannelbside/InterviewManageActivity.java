/*
 * Runs the employer-side screen for managing job applicants across four stages, shown as tabs in a
 * status control fragment above a swipe-menu list. The selected tab index serves as the mode, as
 * the adapter's view type, and as the key that picks which of four lists backs the list and which
 * endpoint requestData queries. Fetches happen on resume, on tab change and on each spinner
 * selection, and the job and interview-time spinners narrow the query. Swipe actions PUT a new
 * status for one interview; on success they shift the static counters in Util, refresh the tab
 * badges and drop the row locally instead of refetching. Hiring goes through a confirmation screen
 * whose OK result is handled in onActivityResult.
 */
package com.talvitec.jobpannelbside;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.talvitec.jobpannelbside.model.Interview;
import com.talvitec.jobpannelbside.model.InterviewTime;
import com.talvitec.jobpannelbside.model.Job;
import com.talvitec.jobpannelbside.util.CircleTransform;
import com.talvitec.jobpannelbside.util.Util;
import com.squareup.picasso.Picasso;

import hotchemi.stringpicker.StringPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows, menus and requests are all keyed off mMode, so the MODE constants must match the tab order
 * set up in onCreate.
 */
public class InterviewManageActivity extends BaseActivity implements StringPickerDialog.OnClickListener {

    /**
     * Values 0 to 3 are tab positions and also adapter view types, so they must stay below
     * getViewTypeCount, which returns 4.
     */
    public final static int MODE_FILTER = 0;
    public final static int MODE_INTERVIEW = 1;
    public final static int MODE_PASS = 2;
    public final static int MODE_FAILED = 3;

    protected StatusControlFragment mStatusControlFragment;
    protected SwipeMenuListView mListView;
    protected ItemAdapter mAdapter;

    /**
     * Current tab. The adapter, the menu click handler, getRequestString and requestData all read
     * it at the moment they run.
     */
    protected int mMode;
    /**
     * One list per mode, picked through dataArray. Each is refilled by setupData for its own mode
     * and trimmed in place by swipe actions.
     */
    protected ArrayList<Interview> mFilterList = new ArrayList<>();
    protected ArrayList<Interview> mInterviewList = new ArrayList<>();
    protected ArrayList<Interview> mPassList = new ArrayList<>();
    protected ArrayList<Interview> mFailedList = new ArrayList<>();

    /**
     * Position 0 holds a Job with only a name and no id. Because requestData sends a job only when
     * its id is non-empty, choosing this entry removes the job filter.
     */
    protected List<Job> mJobs = new ArrayList<>();
    /**
     * Works like mJobs: a bare InterviewTime sits at position 0 and means no time filter, and the
     * fetched times are appended after it.
     */
    protected List<InterviewTime> mIterviewtimes = new ArrayList<>();
    /**
     * Both start as the position-0 placeholders and are replaced whenever a spinner selection
     * fires.
     */
    protected Job selectedJob = null;
    protected InterviewTime selectedInterviewTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interview_manage);
        setupNavigationBar("面试管理", true);

        // The placeholders are added before the spinner adapters are built, so position 0 exists
        // even if the job request fails. An ArrayAdapter shows each item through its toString.
        Job all = new Job();
        all.setName("职位（全部）");
        mJobs.add(all);
        InterviewTime allTime = new InterviewTime();
        mIterviewtimes.add(allTime);

        selectedJob = all;
        selectedInterviewTime = allTime;

        mStatusControlFragment = (StatusControlFragment) getSupportFragmentManager().findFragmentById(R.id.status_control);
        // Tab order here fixes the mode numbers. Badge counts come from static fields in Util, so
        // they show whatever values those fields already hold.
        final ArrayList<String> tabArray = new ArrayList<>();
        tabArray.add("筛选");
        tabArray.add("面试");
        tabArray.add("通过");
        tabArray.add("未通过");
        mStatusControlFragment.setupWithData(tabArray);
        mStatusControlFragment.setCount(0, Util.status_apply);
        mStatusControlFragment.setCount(1, Util.status_interview);
        mStatusControlFragment.setCount(2, Util.status_pass);
        mStatusControlFragment.setCount(3, Util.status_other);
        mStatusControlFragment.changeStatusListener = new StatusControlFragment.onChangeStatusListener() {
            @Override
            public void statusChanged(int index) {
                // The open menu is closed first because menus are built per view type, and the
                // view type changes with mode. mMode is set before notifying, so the adapter
                // counts rows from the new tab's list. That list shows its last contents until
                // requestData's response replaces them.
                mListView.closeMenu();
                mMode = index;
                mAdapter.notifyDataSetChanged();
                requestData();
            }
        };

        mListView = (SwipeMenuListView) findViewById(R.id.listView);
        // menu.getViewType() comes from getItemViewType, which returns mMode, so every row on a
        // tab gets that tab's actions, and the failed tab gets none. The order in which items are
        // added here is the index that the click listener switches on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                switch (menu.getViewType()) {
                case MODE_FILTER:
                    // Create different menus depending on the view type
                    menu.addMenuItem(menuItemWithTitle("拒绝"));
                    menu.addMenuItem(menuItemWithTitle("通知面试"));
                    break;
                case MODE_INTERVIEW:
                    menu.addMenuItem(menuItemWithTitle("录用"));
                    menu.addMenuItem(menuItemWithTitle("拒绝"));
                    menu.addMenuItem(menuItemWithTitle("爽约"));
                    break;
                case MODE_PASS:
                    menu.addMenuItem(menuItemWithTitle("录用通知"));
                    menu.addMenuItem(menuItemWithTitle("报到"));
                    menu.addMenuItem(menuItemWithTitle("未报到"));
                    break;
                case MODE_FAILED:
                    break;
                }
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The list and its row are taken when the swipe happens, so the success callbacks
                // below remove that row from its own list even if the tab changed meanwhile.
                final ArrayList<Interview> arrayList = dataArray(mMode);
                Interview interview = arrayList.get(position);
                JSONObject json;

                switch (mMode) {
                case MODE_FILTER:
                    switch (index) {
                    case 0:
                        //拒绝
                        json = new JSONObject();
                        try {
                            // Each action sends its own status code: 4 here, 1 for notify, 5 and 6
                            // for reject or no-show after interview, 7 for reported, 8 for not
                            // reported. Each success handler moves the matching tab counters and
                            // drops the row from its list.
                            json.put("status", 4);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The status change is a PUT to the interview's own path. The row and
                        // counters change only after the server answers with success, and a
                        // failure just shows the server's error text.
                        request(Request.Method.PUT, "/company/interview/" + interview.getId(), json, new NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Toast.makeText(InterviewManageActivity.this, "已拒绝", Toast.LENGTH_SHORT).show();
                                // The clamp keeps the badge from going below zero. For example, a
                                // count of 0 drops to -1 and is reset to 0.
                                Util.status_apply--;
                                if (Util.status_apply < 0) {
                                    Util.status_apply = 0;
                                }
                                Util.status_other++;
                                mStatusControlFragment.setCount(0, Util.status_apply);
                                mStatusControlFragment.setCount(3, Util.status_other);
                                // Removes the captured object rather than a position, so the right
                                // row goes even if the list has shifted since the swipe.
                                arrayList.remove(interview);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int errorType, String errorContent) {
                                Toast.makeText(InterviewManageActivity.this, errorContent, Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    case 1:
                        //通知面试
                        json = new JSONObject();
                        try {
                            json.put("status", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        request(Request.Method.PUT, "/company/interview/" + interview.getId(), json, new NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Toast.makeText(InterviewManageActivity.this, "已通知面试", Toast.LENGTH_SHORT).show();
                                Util.status_apply--;
                                if (Util.status_apply < 0) {
                                    Util.status_apply = 0;
                                }
                                Util.status_interview++;
                                mStatusControlFragment.setCount(0, Util.status_apply);
                                mStatusControlFragment.setCount(1, Util.status_interview);
                                arrayList.remove(interview);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int errorType, String errorContent) {
                                Toast.makeText(InterviewManageActivity.this, errorContent, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    break;
                case MODE_INTERVIEW:
                    switch (index) {
                    case 0:
                        //录用
                        Intent i = new Intent(InterviewManageActivity.this, OfferConfirmActivity.class);
                        i.putExtra("name", interview.getUser().getName());
                        i.putExtra("job", interview.getJob().getName());
                        i.putExtra("low_salary", interview.getJob().getSalaryLow());
                        i.putExtra("show_action", true);
                        i.putExtra("interviewID", interview.getId());
                        startActivityForResult(i, 0);
                        break;
                    case 1:
                        //拒绝
                        json = new JSONObject();
                        try {
                            json.put("status", 5);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        request(Request.Method.PUT, "/company/interview/" + interview.getId(), json, new NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Toast.makeText(InterviewManageActivity.this, "已拒绝", Toast.LENGTH_SHORT).show();
                                Util.status_interview--;
                                Util.status_other++;
                                mStatusControlFragment.setCount(1, Util.status_interview);
                                mStatusControlFragment.setCount(3, Util.status_other);
                                arrayList.remove(interview);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int errorType, String errorContent) {
                                Toast.makeText(InterviewManageActivity.this, errorContent, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 2:
                        //爽约
                        json = new JSONObject();
                        try {
                            json.put("status", 6);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        request(Request.Method.PUT, "/company/interview/" + interview.getId(), json, new NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Toast.makeText(InterviewManageActivity.this, "已记录", Toast.LENGTH_SHORT).show();
                                Util.status_interview--;
                                Util.status_other++;
                                mStatusControlFragment.setCount(1, Util.status_interview);
                                mStatusControlFragment.setCount(3, Util.status_other);
                                arrayList.remove(interview);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int errorType, String errorContent) {
                                Toast.makeText(InterviewManageActivity.this, errorContent, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    break;
                case MODE_PASS:
                    switch (index) {
                    case 0:
                        //录用通知
                        Intent i = new Intent(InterviewManageActivity.this, OfferConfirmActivity.class);
                        i.putExtra("name", interview.getUser().getName());
                        i.putExtra("job", interview.getJob().getName());
                        i.putExtra("interviewID", interview.getId());
                        startActivity(i);
                        break;
                    case 1:
                        //报到
                        Calendar calendar = Calendar.getInstance();
                        DatePickerDialog datePickerDialog = new DatePickerDialog(InterviewManageActivity.this, new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("status", 7);
                                    // The date is sent as year, month and day digits with no
                                    // separators. monthOfYear is zero-based, so monthOfYear 0 with
                                    // dayOfMonth 7 becomes "0107" after the four-digit year.
                                    json.put("reportDate", String.format("%4d%02d%02d", year, monthOfYear + 1, dayOfMonth));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                request(Request.Method.PUT, "/company/interview/" + interview.getId(), json, new NetworkListener() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        Toast.makeText(InterviewManageActivity.this, "已记录", Toast.LENGTH_SHORT).show();
                                        // A report date only lowers the pass counter; no other
                                        // tab's count rises.
                                        Util.status_pass--;
                                        mStatusControlFragment.setCount(2, Util.status_pass);
                                        arrayList.remove(interview);
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int errorType, String errorContent) {
                                        Toast.makeText(InterviewManageActivity.this, errorContent, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                        datePickerDialog.show();
                        break;
                    case 2:
                        //未报到
                        json = new JSONObject();
                        try {
                            json.put("status", 8);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        request(Request.Method.PUT, "/company/interview/" + interview.getId(), json, new NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Toast.makeText(InterviewManageActivity.this, "已记录", Toast.LENGTH_SHORT).show();
                                Util.status_pass--;
                                Util.status_other++;
                                mStatusControlFragment.setCount(2, Util.status_pass);
                                mStatusControlFragment.setCount(3, Util.status_other);
                                arrayList.remove(interview);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int errorType, String errorContent) {
                                Toast.makeText(InterviewManageActivity.this, errorContent, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    break;
                case MODE_FAILED:
                    break;
                }
                // Returning false tells SwipeMenuListView to close the menu after the click.
                return false;
            }
        });

        mAdapter = new ItemAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap opens the detail screen for that applicant. show_action is set only on
                // the screening tab, and the row is looked up from the current mode's list by
                // position.
                Intent i = new Intent(InterviewManageActivity.this, InterviewDetailActivity.class);
                if (mMode == MODE_FILTER) {
                    i.putExtra("show_action", true);
                }
                Interview interview = dataArray(mMode).get(position);
                i.putExtra("uid", interview.getUser().getId());
                i.putExtra("interviewID", interview.getId());
                startActivity(i);
            }
        });

        // The starting tab comes from the launching intent's "mode" extra and defaults to
        // screening. setMode also moves the tab control to match.
        int mode = getIntent().getIntExtra("mode", MODE_FILTER);
        setMode(mode);

        //spinners
        Spinner positionSpinner = (Spinner) findViewById(R.id.position_spinner);
        final ArrayAdapter<Job> jobsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mJobs);
        jobsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        positionSpinner.setAdapter(jobsAdapter);
        // Android calls onItemSelected once when the spinner is first laid out, so opening the
        // screen issues requests from here as well as from onResume.
        positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedJob = mJobs.get(position);
                requestData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        Spinner dateSpinner = (Spinner) findViewById(R.id.date_spinner);
        final ArrayAdapter<InterviewTime> interviewTimesAdapter = new ArrayAdapter<InterviewTime>(this, android.R.layout.simple_spinner_item, mIterviewtimes);
        interviewTimesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(interviewTimesAdapter);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedInterviewTime = mIterviewtimes.get(position);
                requestData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Loads the company's current jobs once. Each job is appended after the placeholder, and
        // all of its interview times are gathered into one list for the date spinner.
        request(Request.Method.GET, "/company/job/current", null, new NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray array = response.getJSONObject("content").getJSONArray("data");
                    List<InterviewTime> unsortInterviewtimes = new ArrayList<InterviewTime>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jobObject = array.getJSONObject(i);
                        Job newJob = new Job(jobObject);
                        mJobs.add(newJob);
                        for (InterviewTime time : newJob.getInterviewTimes()) {
                            unsortInterviewtimes.add(time);
                        }
                    }
                    // newest interview time first
                    Collections.sort(unsortInterviewtimes, new Comparator<InterviewTime>() {
                        @Override
                        public int compare(InterviewTime lhs, InterviewTime rhs) {
                            // Sorts descending on the date string followed by the start time,
                            // compared as text. This is chronological only while both parts are
                            // fixed-width with the most significant digits first.
                            return (rhs.getDate() + rhs.getStartTime()).compareTo(lhs.getDate() + lhs.getStartTime());
                        }
                    });
                    // Appending after the sort keeps the placeholder at position 0.
                    mIterviewtimes.addAll(unsortInterviewtimes);
                    // Both adapters wrap mJobs and mIterviewtimes directly, so notifying them is
                    // enough to show the new entries.
                    jobsAdapter.notifyDataSetChanged();
                    interviewTimesAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the spinners keep only their placeholders, and the lists are still
            // fetched unfiltered.
            @Override
            public void onFailure(int errorType, String errorContent) {

            }
        });
    }

    /**
     * Maps each mode to its list endpoint; any other value yields an empty path.
     */
    private String getRequestString() {
        switch (mMode) {
        case MODE_FILTER:
            return "/company/interview/apply";
        case MODE_INTERVIEW:
            return "/company/interview/interview";
        case MODE_PASS:
            return "/company/interview/pass";
        case MODE_FAILED:
            return "/company/interview/reject";
        }
        return "";
    }

    /**
     * Returns the live list for a mode, not a copy, so callers that clear, fill or remove from it
     * change what the adapter shows. Any mode outside 0 to 3 gives null, which setupData checks
     * for.
     */
    private ArrayList<Interview> dataArray(int mode) {
        ArrayList<Interview> result = null;
        switch (mode) {
        case MODE_FILTER:
            result = mFilterList;
            break;
        case MODE_INTERVIEW:
            result = mInterviewList;
            break;
        case MODE_PASS:
            result = mPassList;
            break;
        case MODE_FAILED:
            result = mFailedList;
            break;
        }
        return result;
    }

    /**
     * The target list is cleared before parsing. If the response lacks content or data, the list
     * is left empty, and the adapter is notified all the same.
     */
    private void setupData(int mode, JSONObject response) {
        // The list is chosen by the mode passed in, not by mMode, so a late response fills the tab
        // that asked for it.
        ArrayList<Interview> arrayList = dataArray(mode);
        if (arrayList == null) {
            return;
        }
        arrayList.clear();
        try {
            JSONArray array = response.getJSONObject("content").getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Interview interview = new Interview(item);
                arrayList.add(interview);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the query from the two spinner selections. The keys "job" and "inter" are added only
     * for non-empty ids, so the placeholders send no filter, and then the current mode's endpoint
     * is fetched.
     */
    private void requestData() {
        JSONObject requestObject = new JSONObject();
        try {
            if (selectedJob != null && selectedJob.getId() != null && selectedJob.getId().length() > 0) {
                requestObject.put("job", selectedJob.getId());
            }
            if (selectedInterviewTime != null && selectedInterviewTime.getId() != null && selectedInterviewTime.getId().length() > 0) {
                requestObject.put("inter", selectedInterviewTime.getId());
            }

            // Captures the mode now, so switching tabs before the response arrives does not put
            // the data in the wrong list. For example, a screening request answered after moving
            // to the interview tab still fills mFilterList.
            final int mode = mMode;
            request(Request.Method.GET, getRequestString(), requestObject, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    setupData(mode, response);
                }

                // A failed fetch leaves the list with its previous contents.
                @Override
                public void onFailure(int errorType, String errorContent) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the mode and moves the tab control to the same index, so the list and the highlighted
     * tab agree.
     */
    private void setMode(int mode) {
        mMode = mode;
        mStatusControlFragment.changeIndex(mode);
    }

    /**
     * Builds one swipe action. Titles of four or more characters get width 180 and shorter ones
     * get 150. For example, "通知面试" has four characters and gets 180, while "拒绝" has two and gets
     * 150.
     */
    private SwipeMenuItem menuItemWithTitle(String title) {
        SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
        item.setBackground(R.mipmap.swipe_menu_item_separator);
        if (title.length() >= 4) {
            item.setWidth(180);
        } else {
            item.setWidth(150);
        }
        item.setTitle(title);
        item.setTitleSize(18);
        item.setTitleColor(getResources().getColor(R.color.standard_cell_light_text_color));
        return item;
    }

    /**
     * Reads rows through dataArray(mMode) on every call, so changing mMode and notifying is enough
     * to switch the displayed list.
     */
    class ItemAdapter extends BaseAdapter {

        private Context mContext;

        public ItemAdapter(Context context) {
            mContext = context;
        }

        /**
         * There is one view type per mode, so SwipeMenuListView builds a separate menu for each
         * tab.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getCount() {
            return dataArray(mMode).size();
        }

        /**
         * The click listeners look rows up through dataArray by position and do not call getItem.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so each field below is set on every call to avoid showing the
            // previous row's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_interview_manage, parent, false);
            }
            Interview interview = dataArray(mMode).get(position);

            ImageView avatarIcon = (ImageView) convertView.findViewById(R.id.avatar_icon);
            // An empty icon path cancels any pending Picasso load on this recycled view, so an
            // earlier row's image cannot arrive later, and then shows the default avatar.
            if (interview.getUser().getIcon().length() > 0) {
                Picasso.with(InterviewManageActivity.this).load(interview.getUser().getIcon()).placeholder(R.mipmap.default_avatar).transform(new CircleTransform()).into(avatarIcon);
            } else {
                Picasso.with(InterviewManageActivity.this).cancelRequest(avatarIcon);
                avatarIcon.setImageResource(R.mipmap.default_avatar);
            }

            TextView usernameTV = (TextView) convertView.findViewById(R.id.username_tv);
            usernameTV.setText(interview.getUser().getName());

            TextView applyJobTV = (TextView) convertView.findViewById(R.id.apply_job_tv);
            applyJobTV.setText(interview.getJob().getName());

            TextView apply_date_tv = (TextView) convertView.findViewById(R.id.apply_date_tv);
            apply_date_tv.setText(Util.dateToStringDisplay(interview.getCreated_at()));

            TextView ageTV = (TextView) convertView.findViewById(R.id.age_tv);
            // Appending "" turns the int into text; setText with a bare int would be treated as a
            // resource id.
            ageTV.setText(interview.getUser().getAge() + "");

            TextView genderTV = (TextView) convertView.findViewById(R.id.gender_tv);
            genderTV.setText(interview.getUser().getGender());

            TextView educationTV = (TextView) convertView.findViewById(R.id.education_tv);
            educationTV.setText(interview.getUser().getEducation());

            // Rows without an interview time show an empty time field.
            TextView interviewTimeTV = (TextView) convertView.findViewById(R.id.interview_time_tv);
            if (interview.getInterviewTime() != null) {
                interviewTimeTV.setText(interview.getInterviewTime().standardDateString());
            } else {
                interviewTimeTV.setText("");
            }

            TextView statusTV = (TextView) convertView.findViewById(R.id.status_tv);
            // Status text appears only on the pass and failed tabs. The colour is set for status
            // colours 1 and 2 only; any other value leaves the view's current colour.
            switch (mMode) {
            case InterviewManageActivity.MODE_FILTER:
            case InterviewManageActivity.MODE_INTERVIEW:
                statusTV.setText("");
                break;
            case InterviewManageActivity.MODE_PASS:
            case InterviewManageActivity.MODE_FAILED:
                statusTV.setText(interview.getStatusText());
                switch (interview.getStatusColor()) {
                case 1:
                    statusTV.setTextColor(Color.parseColor("#00c09d"));
                    break;
                case 2:
                    statusTV.setTextColor(Color.parseColor("#ff8245"));
                    break;
                }
                break;
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row on a tab shares one view type, the mode, which is what SwipeMenuCreator
            // switches on.
            return mMode;
        }
    }

    @Override
    public void onClick(String s) {
    }

    /**
     * Refetches the current tab each time the screen returns to the foreground, including after
     * the detail or offer screens, so changes made there show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            Util.status_interview--;
            Util.status_pass++;
            mStatusControlFragment.setCount(1, Util.status_interview);
            mStatusControlFragment.setCount(2, Util.status_pass);
        }
    }
}
