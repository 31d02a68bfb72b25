/*
 * Lets the user add and delete interview time slots for the draft job on a month calendar. mData
 * holds one object per day, each with a day number and an events array; mCurrentEvents is the
 * events array of the selected day, shown in mEventListView with one extra trailing row. Tapping
 * an existing event offers deletion, and tapping the extra row opens a dialog that validates a
 * start time, end time and head count before adding an event. onPause copies every event in mData
 * into Util.draftJob's interview times, so later steps read the slots from the draft and not from
 * this fragment.
 */
package com.talvitec.jobpannelbside;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talvitec.jobpannelbside.model.InterviewTime;
import com.talvitec.jobpannelbside.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateInterviewTimeCalendarFragment extends CalendarFragment {
	/**
	 * Zero-padded "HHmm" strings set by the time pickers; both stay null until picked and are
	 * reset to null after a slot is added.
	 */
	private String startTime, endTime;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows below mCurrentEvents.length() are real events; the row at that index is the
				// extra one added by getEventListCount.
				if (position < mCurrentEvents.length()) {
					Util.showStandardDialog(getActivity(), "是否删除？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Builds a new events array that skips the tapped index, then puts
								// it back on the matching day object.
								JSONArray jsonArray = new JSONArray();
								for (int i = 0; i < mData.length(); i++) {
									JSONObject dayObject = mData.getJSONObject(i);
									int day = dayObject.getInt("day");
									// seletectedDay has the form "day-TAG", for example
									// "15-CURRENT"; part 0 is the day of month.
									if (day == Integer.parseInt(seletectedDay.split("-")[0])) {
										JSONArray events = dayObject.getJSONArray("events");
										for (int j = 0; j < events.length(); j++) {
											if (j != position) jsonArray.put(events.getJSONObject(j));
										}
										// The same array is assigned to mCurrentEvents and stored
										// in mData, so the event list and the calendar grid show
										// the same data after both adapters are notified.
										mCurrentEvents = jsonArray;
										dayObject.put("events", mCurrentEvents);
										mEventListItemAdapter.notifyDataSetChanged();
										mAdapter.notifyDataSetChanged();
										break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					// Only days tagged CURRENT accept new slots; taps in other months show a toast
					// instead.
					String[] selc = seletectedDay.split("-");
					String ds = selc[1];
					if (ds.equals("CURRENT")) {
						showAddInterviewDialog();
					}
					else Util.displayToast(getActivity(), "只能在当前月份添加");
				}
			}
		});
	}
	/**
	 * The layout is inflated again on each call, so every dialog starts with empty pickers and an
	 * empty count field.
	 */
	public void showAddInterviewDialog() {
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_interview_time, null);
		AlertDialog d = new AlertDialog.Builder(getActivity())
				.setTitle("添加面试时间")
				.setView(layout)
				.setPositiveButton("确定", null)
				.setNegativeButton("取消", null)
				.create();
		d.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// getButton only returns the button once the dialog is showing, which is why it is
				// looked up inside the show listener.
				Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (startTime == null) {
							Util.displayToast(getActivity(), "开始时间不能为空");
							return;
						}
						if (endTime == null) {
							Util.displayToast(getActivity(), "结束时间不能为空");
							return;
						}
						// Fixed-width strings compare the same way as times; "0900" against "0900"
						// is rejected, so the end must be strictly later.
						if (startTime.compareTo(endTime) >= 0) {
							Util.displayToast(getActivity(), "结束时间必须晚于开始时间");
							return;
						}
						EditText count_et = (EditText) layout.findViewById(R.id.count_et);
						if (count_et.getText().toString().length() == 0) {
							Util.displayToast(getActivity(), "请输入面试人数");
							return;
						}
						int count = 0;
						// Text that is not a number, or is too long for an int, lands in the
						// catch, shows a toast and keeps the dialog open.
						try {
							count = Integer.parseInt(count_et.getText().toString());
						} catch (Exception e) {
							Util.displayToast(getActivity(), "请输入数字！");
							return;
						}
						if (count == 0) {
							Util.displayToast(getActivity(), "面试人数至少为1");
							return;
						}
						String jobName = Util.draftJob.getName();
						String day_color[] = seletectedDay.split("-");
						int today = Integer.parseInt(day_color[0]);
						try {
							boolean found = false;
							// The date is written as eight digits, yyyyMMdd, from the parent's
							// year and month fields and the selected day.
							String date = String.format("%04d%02d%02d", year, month, today);
							for (int i = 0; i < mData.length(); i++) {
								JSONObject dayObject = mData.getJSONObject(i);
								int day = dayObject.getInt("day");
								if (day == today) {
									// When the day already has an entry, the new event is appended
									// to its stored array in place, with mCurrentEvents pointing
									// at that same array.
									mCurrentEvents = dayObject.getJSONArray("events");
									JSONObject newEvent = new JSONObject();
									newEvent.put("startTime", startTime);
									newEvent.put("endTime", endTime);
									newEvent.put("job", jobName);
									newEvent.put("qty", count);
									newEvent.put("date", date);
									mCurrentEvents.put(newEvent);
									mEventListItemAdapter.notifyDataSetChanged();
									found = true;
									break;
								}
							}
							// When the day has no entry yet, a new day object holding a one-event
							// array is created and appended to mData.
							if (!found) {
								JSONObject newEvent = new JSONObject();
								newEvent.put("startTime", startTime);
								newEvent.put("endTime", endTime);
								newEvent.put("job", jobName);
								newEvent.put("qty", count);
								newEvent.put("date", date);
								mCurrentEvents = new JSONArray();
								mCurrentEvents.put(newEvent);
								JSONObject newDay = new JSONObject("{day:" + Integer.parseInt(day_color[0]) + "}");
								newDay.put("events", mCurrentEvents);
								mEventListItemAdapter.notifyDataSetChanged();
								mData.put(newDay);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Clearing the times means the next dialog's checks require fresh picks.
						startTime = null;
						endTime = null;
						d.dismiss();
					}
				});
			}
		});
		d.show();
		// Both pickers open at 09:00 in 24-hour mode; each stores "HHmm" for comparison and
		// storage, and shows "HH:mm" to the user.
		final TextView start_date_picker = (TextView) layout.findViewById(R.id.start_date_picker);
		start_date_picker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TimePickerDialog dialog = new TimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								startTime = String.format("%02d%02d", hourOfDay, minute);
								start_date_picker.setText(String.format("%02d:%02d", hourOfDay, minute));
							}
						}, 9, 0, true);
				dialog.show();
			}
		});
		final TextView expire_date_picker = (TextView) layout.findViewById(R.id.expire_date_picker);
		expire_date_picker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TimePickerDialog dialog = new TimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								endTime = String.format("%02d%02d", hourOfDay, minute);
								expire_date_picker.setText(String.format("%02d:%02d", hourOfDay, minute));
							}
						}, 9, 0, true);
				dialog.show();
			}
		});
	}
	/**
	 * The adapter is only told the month and year when it already exists; before that, the data is
	 * just stored.
	 */
	public void setData(JSONArray data) {
		mData = data;
		if (mAdapter != null) {
			mAdapter.setMonthAndYear(month, year);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// The list is cleared first and rebuilt from mData on every pause, so repeated pauses do
		// not add duplicates and deleted slots drop out.
		Util.draftJob.getInterviewTimes().clear();
		InterviewTime interviewTime;
		try {
			for (int i = 0; i < mData.length(); i++) {
				JSONObject dayObject = mData.getJSONObject(i);
				JSONArray events = dayObject.getJSONArray("events");
				for (int j = 0; j < events.length(); j++) {
					JSONObject eventObj = events.getJSONObject(j);
					int count = eventObj.getInt("qty");
					String endTime = eventObj.getString("endTime");
					String startTime = eventObj.getString("startTime");
					interviewTime = new InterviewTime();
					interviewTime.setDate(eventObj.getString("date"));
					interviewTime.setStartTime(startTime);
					interviewTime.setEndTime(endTime);
					interviewTime.setQuantity(count);
					Util.draftJob.getInterviewTimes().add(interviewTime);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public int getEventListCount() {
		// The +1 is the trailing row that opens the add dialog.
		return mCurrentEvents.length() + 1;
	}
}
