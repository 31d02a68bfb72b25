/*
 * Third step of the job-posting flow. It turns the draft job's interview times into a JSON array
 * grouped by day and hands that array to the calendar fragment in the layout. The right button
 * opens a preview of Util.draftJob in JobDetailActivity. A RESULT_OK returned from there is passed
 * back to step two, which then closes in turn.
 */
package com.talvitec.jobpannelbside;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvitec.jobpannelbside.model.InterviewTime;
import com.talvitec.jobpannelbside.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateJobStep3Activity extends BaseActivity {

    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_job_step3);

        setupNavigationBar("发布职位", true);

        TextView rightButton = getNavigationBarRightButton();
        rightButton.setText("预览");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateJobStep3Activity.this, JobDetailActivity.class);
                // The create flag and the draft travel as extras to the preview screen.
                intent.putExtra("create", true);
                intent.putExtra("job", Util.draftJob);

                startActivityForResult(intent, 0);
            }
        });

        try {
            // Builds an array of {day, events} objects with one entry per distinct day number.
            // Interview times that share a day are appended to the same events array in list
            // order.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < Util.draftJob.getInterviewTimes().size(); i++) {
                InterviewTime interviewTime = Util.draftJob.getInterviewTimes().get(i);

                String date = interviewTime.getDate();
                // Parses the characters from index 6 onward as the day number; for example, a tail
                // of 09 after the first six characters gives 9. Grouping uses only this number.
                int day = Integer.parseInt(date.substring(6));

                // Look for an existing entry for the same day
                JSONObject dayObj = null;

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonDayObj = jsonArray.getJSONObject(j);
                    int jsonDay = jsonDayObj.getInt("day");
                    if (day == jsonDay) {
                        dayObj = jsonDayObj;
                        break;
                    }
                }

                // The first time a day is seen, its object is created with an empty events array
                // and added to the result. In both cases the events array is then read from it.
                if (dayObj == null) {
                    dayObj = new JSONObject();

                    dayObj.put("day", day);
                    dayObj.put("events", new JSONArray());
                    jsonArray.put(dayObj);
                }
                JSONArray events = dayObj.getJSONArray("events");

                JSONObject event = new JSONObject();

                String interviewStartTime = interviewTime.getStartTime();
                String interviewEndTime = interviewTime.getEndTime();

                event.put("startTime", interviewStartTime);
                event.put("endTime", interviewEndTime);
                event.put("job", Util.draftJob.getName());
                event.put("qty", interviewTime.getQuantity());
                event.put("date", date);

                events.put(event);
            }

            // Looked up by id in this activity's layout. If a JSONException occurs earlier,
            // setData is never called.
            CreateInterviewTimeCalendarFragment fragment = (CreateInterviewTimeCalendarFragment)getSupportFragmentManager().findFragmentById(R.id.calendar_fragment);
            fragment.setData(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
