/*
 * Resume screen for one applicant. It reads the uid and interviewID extras, fetches the resume
 * from the server, and fills the interviewer card fragment, a list of work experiences and the
 * company comment. Any network or parse failure shows a toast and closes the screen. The decline
 * and inform buttons both only close it, and their row is shown only when the caller passes
 * show_action.
 */
package com.talvitec.jobpannelbside;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.talvitec.jobpannelbside.model.Resume;
import com.talvitec.jobpannelbside.model.WorkExperience;
import com.talvitec.jobpannelbside.util.Util;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Months;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_detail);

        setupNavigationBar("个人简历", true);

        TextView delineButton = (TextView)findViewById(R.id.decline_button);
        delineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView informButton = (TextView)findViewById(R.id.inform_button);
        informButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the extra's presence counts; its value is ignored. Otherwise action_layout keeps
        // the visibility set in the layout.
        if (getIntent().hasExtra("show_action")) {
            findViewById(R.id.action_layout).setVisibility(View.VISIBLE);
        }

        requestData();
    }

    public void requestData() {
        String uid = getIntent().getStringExtra("uid");

        JSONObject params = new JSONObject();
        try {
            // A JSONException here is only logged, and the request is still sent.
            params.put("applyid", getIntent().getStringExtra("interviewID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends a GET to /company/resume/<uid> with applyid as a parameter. On success the content
        // object is parsed into a Resume and shown through setup.
        request(Request.Method.GET, "/company/resume/" + uid, params, new NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Resume resume = new Resume(jsonObject.getJSONObject("content"));
                    setup(resume);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InterviewDetailActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
                    InterviewDetailActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int status, String errorMessage) {
                Toast.makeText(InterviewDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                InterviewDetailActivity.this.finish();
            }
        });
    }

    public void setup(Resume resume) {
        // The card fragment must already have its view, since its setup reads getView.
        InterviewerCardFragment fragment = (InterviewerCardFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_interviewer_card);
        fragment.setup(resume.getUser(), resume.getUserHighlight());

        LayoutInflater inflater = LayoutInflater.from(this);
        View v;

        LinearLayout work_experience_container = (LinearLayout) findViewById(R.id.work_experience_container);
        TextView date_tv, content_tv;
        // Each experience row is inserted at index 0, so the rows appear in reverse order, with
        // the resume's last experience at the top.
        for (int i = 0; i < resume.getWorkExperienceList().size(); i++) {
            WorkExperience workExperience = resume.getWorkExperienceList().get(i);
            v = inflater.inflate(R.layout.include_work_exp, null);

            date_tv = (TextView) v.findViewById(R.id.date_tv);
            content_tv = (TextView) v.findViewById(R.id.content_tv);

            String salary;
            // A salary of 0 is shown as a placeholder text instead of a number.
            if (workExperience.getSalary() == 0) {
                salary = "未填";
            } else {
                salary = "" + workExperience.getSalary();
            }

            Date entryDate = Util.stringToDate(workExperience.getEntryDate());
            Date resignDate = Util.stringToDate(workExperience.getResignDate());
            // Joda counts whole months only: an entry on the 15th of one month and a resignation
            // on the 14th two months later give 1, not 2.
            int monthBetween = Months.monthsBetween(new DateTime(entryDate), new DateTime(resignDate)).getMonths();
            String monthBetweenString = " 在职：" + monthBetween + "个月";

            // The content shows the company, the job name with the tenure in months, and the
            // salary on three lines; the date line shows only the entry date.
            content_tv.setText("公司：" + workExperience.getCompanyName() + "\n" + "职位：" + workExperience.getJobName() + " " + monthBetweenString + "\n" + "￥：" + salary);
            date_tv.setText(Util.dateToStringDisplay(Util.stringToDate(workExperience.getEntryDate())));
            work_experience_container.addView(v, 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        TextView company_comment_tv = (TextView)findViewById(R.id.company_comment_tv);
        // A non-empty comment is shown. An empty one is hidden with INVISIBLE, which still keeps
        // its space in the layout.
        if (resume.getComment().length() > 0) {
            company_comment_tv.setVisibility(View.VISIBLE);
            company_comment_tv.setText(resume.getComment());
        }
        else {
            company_comment_tv.setVisibility(View.INVISIBLE);
        }
    }
}
