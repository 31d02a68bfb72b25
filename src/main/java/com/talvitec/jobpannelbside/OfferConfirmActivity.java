/*
 * Shows a hiring offer for one interview in one of two modes, chosen by the "show_action" extra.
 * With the extra, the fields are editable and the action bar is shown. The inform button then
 * calls upload, which validates the salary, converts the entry date to Unix seconds and posts
 * everything to /company/offer/{interviewID}. Without the extra, every field is disabled and
 * requestData fills them from a GET on the same path. Name, job, starting salary and interviewID
 * come from the launching intent, and the contact fields start from the shared Util.company, which
 * must already be set.
 */
package com.talvitec.jobpannelbside;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.talvitec.jobpannelbside.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferConfirmActivity extends BaseActivity {

    /**
     * Shared between onCreate, the date picker callback, upload and requestData.
     */
    EditText salary_et;
    EditText note_et;
    EditText comment_et;
    EditText entry_time_et;
    private EditText contact_et;
    private EditText contact_phone_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_comfirm);
        setupNavigationBar("录用确认", true);

        //拒绝
        TextView declineButton = (TextView) findViewById(R.id.decline_button);
        // Declining only closes the screen; it sends nothing and sets no result.
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfferConfirmActivity.this.finish();
            }
        });

        //通知
        TextView informButton = (TextView) this.findViewById(R.id.inform_button);
        informButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfferConfirmActivity.this.upload();
            }
        });

        TextView username_tv = (TextView) findViewById(R.id.username_tv);
        username_tv.setText(getIntent().getStringExtra("name"));

        EditText position_et = (EditText) findViewById(R.id.position_et);
        position_et.setText(getIntent().getStringExtra("job"));

        salary_et = (EditText) findViewById(R.id.salary_et);
        // Prefilled from the "low_salary" extra, which defaults to 0 when absent; concatenation is
        // needed because setText(int) expects a resource ID.
        salary_et.setText(""+getIntent().getIntExtra("low_salary", 0));
        note_et = (EditText) findViewById(R.id.note_et);
        comment_et = (EditText) findViewById(R.id.comment_et);
        entry_time_et = (EditText) findViewById(R.id.entry_time_et);

        entry_time_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();

                //日期选择
                DatePickerDialog picker = new DatePickerDialog(OfferConfirmActivity.this,  new DatePickerDialog.OnDateSetListener(){

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, so month 0 is written as 1. The
                        // numbers are not zero-padded, giving text such as year-1-5, which
                        // upload's yyyy-MM-dd parser still accepts.
                        String timeString = year+"-"+(month+1)+"-"+day;
                        entry_time_et.setText(timeString);

                    }
                },calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

                // The minimum is one second before now, so earlier days are blocked while today
                // can still be chosen.
                picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                picker.show();
            }
        });


        contact_et = (EditText) findViewById(R.id.contact_et);
        contact_phone_et = (EditText) findViewById(R.id.contact_phone_et);

        // Util.company must be non-null here or this line throws; MainActivity.requestData is
        // where it is filled from the profile response.
        contact_et.setText(Util.company.getContact());
        contact_phone_et.setText(Util.company.getContactPhone());

        if (this.getIntent().hasExtra("show_action")) {
            View actionBar = this.findViewById(R.id.action_layout);
            actionBar.setVisibility(View.VISIBLE);
        } else {
            // Read-only mode: all six inputs are disabled, the action layout is not made visible,
            // and the stored offer is fetched.
            contact_et.setEnabled(false);
            contact_phone_et.setEnabled(false);
            this.entry_time_et.setEnabled(false);
            this.salary_et.setEnabled(false);
            this.comment_et.setEnabled(false);
            this.note_et.setEnabled(false);

            requestData();
        }


    }



    public void upload() {
        int salary;
        try {
            // Any parse failure, including empty text or a number beyond int range, shows a toast
            // and returns before anything is sent.
            salary = Integer.parseInt(salary_et.getText().toString());
        } catch (Exception e) {
            Toast.makeText(this, "薪水输入错误", Toast.LENGTH_SHORT).show();
            return;
        }


        String entryTime = entry_time_et.getText().toString();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // If the entry text is empty or does not parse, the exception is only logged and this
        // current time is what gets sent.
        Date date= new Date();
        try {
            date = simpleDateFormat.parse(entryTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        JSONObject params = new JSONObject();
        try {
            // Milliseconds are divided down to whole seconds, so 86,400,000 ms becomes 86400.
            params.put("entryTs", date.getTime()/1000);
            params.put("salary", salary);
            params.put("contact", contact_et.getText().toString());
            params.put("tel", contact_phone_et.getText().toString());
            params.put("note", note_et.getText().toString());
            params.put("comment", comment_et.getText().toString());

            // The same interviewID extra addresses both this POST and the GET in requestData.
            final String interviewID = getIntent().getStringExtra("interviewID");

            this.request(Request.Method.POST, "/company/offer/"+interviewID, params, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Toast.makeText(OfferConfirmActivity.this, "录用通知已发送", Toast.LENGTH_SHORT).show();
                    // RESULT_OK tells an activity that started this one for a result that the
                    // offer went out; it is set before finish so it is delivered.
                    setResult(RESULT_OK);
                    OfferConfirmActivity.this.finish();
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    Toast.makeText(OfferConfirmActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void requestData() {
        // Called only from onCreate in read-only mode.
        String interviewID = this.getIntent().getStringExtra("interviewID");

        this.request(Request.Method.GET, "/company/offer/" + interviewID, null, new NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject contentObject = jsonObject.getJSONObject("content");

                    // getInt and getString throw on a missing key, so one absent field stops all
                    // the fields after it from being filled.
                    int salary = contentObject.getInt("salary");
                    String contactPhone = contentObject.getString("tel");
                    String contact = contentObject.getString("contact");
                    String note = contentObject.getString("note");
                    String comment = contentObject.getString("comment");

                    OfferConfirmActivity.this.salary_et.setText(""+salary);
                    OfferConfirmActivity.this.contact_phone_et.setText(contactPhone);
                    OfferConfirmActivity.this.note_et.setText(note);
                    // An empty comment is replaced by a fixed placeholder so the disabled field
                    // does not look blank.
                    if (comment.length() == 0) {
                        OfferConfirmActivity.this.comment_et.setText("无");
                    } else {
                        OfferConfirmActivity.this.comment_et.setText(comment);
                    }
                    OfferConfirmActivity.this.contact_et.setText(contact);

                    // entryTs is in seconds, the reverse of upload: it is multiplied by 1000 into
                    // milliseconds, then formatted in the device time zone as yyyy-MM-dd.
                    long entryTs = contentObject.getLong("entryTs");

                    Date date = new Date(entryTs * 1000);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    OfferConfirmActivity.this.entry_time_et.setText(simpleDateFormat.format(date));


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int status, String errorMessage) {
                Toast.makeText(OfferConfirmActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
