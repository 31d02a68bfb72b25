/*
 * Home dashboard of the company side. onCreate binds five image buttons that each open another
 * activity and starts the update check. onResume redraws the job and interview badges from the
 * static counters in Util, then calls requestData. That method fires two independent GET requests
 * whose success callbacks refresh Util.company and the counters and write them into the header and
 * badge views. Each return to this screen therefore shows cached numbers first and fresh ones
 * after. Failures of either request are ignored silently.
 */
package com.talvitec.jobpannelbside;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.talvitec.jobpannelbside.model.Company;
import com.talvitec.jobpannelbside.util.Util;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ImageView calendar = (ImageView) findViewById(R.id.main_calendar_button);
        calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(MainActivity.this, InterviewCalendarActivity.class);
                MainActivity.this.startActivity(newIntent);
            }
        });

        ImageView position = (ImageView) findViewById(R.id.main_position_button);
        position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(MainActivity.this, JobManageActivity.class);
                MainActivity.this.startActivity(newIntent);
            }
        });

        ImageView interview = (ImageView) findViewById(R.id.main_interview_button);
        interview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(MainActivity.this, InterviewManageActivity.class);
                MainActivity.this.startActivity(newIntent);
            }
        });

        ImageView account = (ImageView) findViewById(R.id.main_account_button);
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(MainActivity.this, AccountActivity.class);
                MainActivity.this.startActivity(newIntent);
            }
        });

        ImageView setting = (ImageView) findViewById(R.id.main_setting_button);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(MainActivity.this, SettingsActivity.class);
                MainActivity.this.startActivity(newIntent);
            }
        });

        // Called on every onCreate, so the check repeats whenever this activity is recreated.
        UmengUpdateAgent.update(this);
    }

    /**
     * The two requests are not ordered; either callback may finish first, and each touches only
     * its own views. The Util.company set here is what OfferConfirmActivity reads for the contact
     * name and phone.
     */
    public void requestData() {
        this.request(Request.Method.GET, "/company/profile", null, new NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    // Replaces the shared Company object; if content is missing, the JSONException
                    // leaves the previous object and title in place.
                    Util.company = new Company(jsonObject.getJSONObject("content"));
                    //公司名称
                    TextView company_name_tv = (TextView) MainActivity.this.findViewById(R.id.company_name_tv);
                    company_name_tv.setText(Util.company.getName());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int status, String errorMessage) {

            }
        });

        this.request(Request.Method.GET, "/company/badges", null, new NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject contentObject = jsonObject.getJSONObject("content");
                    // optInt returns 0 for a missing or non-numeric key, so a partial badge
                    // response zeroes those counters rather than keeping old values.
                    Util.job_draft = contentObject.optInt("job_draft");
                    // Server keys and Util names differ: job_active feeds job_current and
                    // job_finished feeds job_expired.
                    Util.job_current = contentObject.optInt("job_active");
                    Util.job_expired = contentObject.optInt("job_finished");

                    Util.status_apply = contentObject.optInt("status_apply");
                    Util.status_interview = contentObject.optInt("status_interview");
                    Util.status_pass = contentObject.optInt("status_pass");
                    Util.status_other = contentObject.optInt("status_other");


                    TextView main_position_count_tv = (TextView) MainActivity.this.findViewById(R.id.main_position_count_tv);
                    // Concatenating with "" turns the int into text; setText(int) would treat the
                    // number as a resource ID.
                    main_position_count_tv.setText("" + Util.job_current);
                    TextView main_interview_count_tv = (TextView) MainActivity.this.findViewById(R.id.main_interview_count_tv);
                    // The interview badge sums applications and scheduled interviews, so 3
                    // applications plus 2 interviews shows 5; pass and other statuses are left
                    // out.
                    main_interview_count_tv.setText("" + (Util.status_apply + Util.status_interview));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int status, String errorMessage) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawn from the counters before requestData runs, so the last known values appear at
        // once, starting from whatever Util holds before any response arrives.
        TextView main_position_count_tv = (TextView) MainActivity.this.findViewById(R.id.main_position_count_tv);
        main_position_count_tv.setText("" + Util.job_current);
        TextView main_interview_count_tv = (TextView) MainActivity.this.findViewById(R.id.main_interview_count_tv);
        main_interview_count_tv.setText("" + (Util.status_apply + Util.status_interview));

        this.requestData();
    }
}
