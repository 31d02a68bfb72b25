/*
 * Shows a read-only preview of one job, taken from the "job" intent extra, together with the
 * shared company held in Util.company (banner, logo, address, map location). onCreate sets up the
 * images and buttons, reads mJob and ends with setupUI, which fills the text fields and needs both
 * mJob and Util.company to be non-null. When the caller passes "create", the navigation bar's
 * right button becomes a submit action. That action posts Util.draftJob (not mJob) to the draft
 * endpoint and, on the publish choice, publishes it using the id the server returns. The edit
 * button hands mJob to the editor through Util.draftJob.
 */
package com.talvitec.jobpannelbside;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.talvitec.jobpannelbside.model.Job;
import com.talvitec.jobpannelbside.util.CircleTransform;
import com.talvitec.jobpannelbside.util.Util;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailActivity extends BaseActivity {
    /**
     * The job being previewed, read from the "job" parcelable extra; used by setupUI and handed to
     * the editor on edit.
     */
    private Job mJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        setupNavigationBar("职位预览", true);

        ImageView company_banner = (ImageView)findViewById(R.id.company_banner);
        // The banner is loaded only when a company exists and its background URL is non-empty;
        // otherwise the layout's default image stays.
        if (Util.company != null) {
            if (Util.company.getBackground() != null) {
                if (Util.company.getBackground().length() > 0) {
                    Picasso.with(this).load(Util.company.getBackground()).into(company_banner);
                }
            }

        }

        ImageView company_logo = (ImageView)findViewById(R.id.company_logo);
        if (Util.company != null) {
            if (Util.company.getLogo() != null) {
                if (Util.company.getLogo().length() > 0) {
                    // The placeholder shows until the download finishes, and CircleTransform crops
                    // the logo to a circle.
                    Picasso.with(this).load(Util.company.getLogo())
                            .placeholder(R.mipmap.default_company_logo)
                            .transform(new CircleTransform())
                            .into(company_logo);
                }
            }

        }

        TextView mapButton = (TextView)findViewById(R.id.map_button);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.company is read when the button is clicked, not when it is created, so the
                // map gets the company's current latitude and longitude as "lat" and "lng".
                Intent intent = new Intent(JobDetailActivity.this, MapActivity.class);
                intent.putExtra("lat", Util.company.getLocation().lat);
                intent.putExtra("lng", Util.company.getLocation().lng);
                startActivity(intent);
            }
        });

        TextView company_address = (TextView)findViewById(R.id.company_address_tv);
        // The address comes from the shared company, not from the job.
        company_address.setText(Util.company.getAddress());

        // Only the presence of the extra matters, not its value; without it the edit and publish
        // actions stay hidden.
        if (getIntent().hasExtra("show_action")) {
            findViewById(R.id.action_layout).setVisibility(View.VISIBLE);
        }

        View editButton = findViewById(R.id.edit_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor reads the job to edit from Util.draftJob, so it must be set before
                // the activity starts.
                Util.draftJob = mJob;
                Intent intent = new Intent(JobDetailActivity.this, CreateJobStep1Activity.class);
                startActivity(intent);
            }
        });

        View publishButton = findViewById(R.id.publish_button);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive choice only closes this screen through finish().
                Util.showStandardDialog(JobDetailActivity.this, "直接发布？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        });

        // mJob must be assigned before setupUI runs below; the click handlers above read it only
        // later, when clicked.
        mJob = getIntent().getParcelableExtra("job");

        // Only the create flow gets the submit button; previews opened from a list do not.
        if (getIntent().hasExtra("create")) {
            TextView rightButton = getNavigationBarRightButton();
            rightButton.setText("提交");
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(JobDetailActivity.this);
                    builder.setMessage("确认发布？");
                    builder.setPositiveButton("发布", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final ProgressDialog progressDialog = Util.progressDialog(JobDetailActivity.this, "提交中...");
                            // Publishing takes two requests in order. First the draft is saved,
                            // then the response's content is parsed into a Job to get the server
                            // id for the publish URL. The one progress dialog spans both requests
                            // and is cancelled on every outcome.
                            request(Request.Method.POST, "/company/job/draft", Util.draftJob.toJSONObject(), new NetworkListener() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    Job job = null;
                                    try {
                                        job = new Job(jsonObject.getJSONObject("content"));
                                        request(Request.Method.POST, "/company/job/" + job.getId() + "/publish", null, new NetworkListener() {
                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {
                                                Toast.makeText(JobDetailActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                                progressDialog.cancel();
                                                // RESULT_OK tells a caller that started this screen
                                                // for a result that the job was saved.
                                                setResult(RESULT_OK);
                                                finish();
                                            }

                                            @Override
                                            public void onFailure(int status, String errorMessage) {
                                                Toast.makeText(JobDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                                progressDialog.cancel();
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Util.displayToast(JobDetailActivity.this, "数据解析错误");
                                        progressDialog.cancel();
                                    }
                                }

                                @Override
                                public void onFailure(int status, String errorMessage) {
                                    Util.displayToast(JobDetailActivity.this, errorMessage);
                                    progressDialog.cancel();
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("保存草稿", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final ProgressDialog progressDialog = Util.progressDialog(JobDetailActivity.this, "提交中...");
                            // Saving as a draft is just the first request of the publish path; on
                            // success the screen closes with RESULT_OK.
                            request(Request.Method.POST, "/company/job/draft", Util.draftJob.toJSONObject(), new NetworkListener() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    progressDialog.cancel();
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailure(int status, String errorMessage) {
                                    Util.displayToast(JobDetailActivity.this, errorMessage);
                                    progressDialog.cancel();
                                }
                            });
                        }
                    });
                    builder.create().show();

                }
            });
        }

        setupUI();
    }


    /**
     * Fills the job's text fields from mJob. The title line joins the job name and the company
     * name with a newline.
     */
    public void setupUI() {
        TextView job_title = (TextView)findViewById(R.id.job_title);
        job_title.setText(mJob.getName() + "\n" + Util.company.getName());

        TextView salary_range_text_view = (TextView)findViewById(R.id.salary_range_text_view);
        // For example, a low of 5000 and a high of 8000 display as "￥5000~8000".
        salary_range_text_view.setText("￥" + mJob.getSalaryLow() + "~" + mJob.getSalaryHigh());

        TextView job_highlight_text_view = (TextView)findViewById(R.id.job_highlight_text_view);
        job_highlight_text_view.setText(mJob.getHighlight());
        TextView job_time_span_text_view = (TextView)findViewById(R.id.job_time_span_text_view);
        // Two lines: the release date and then the expiry date, each formatted by
        // Util.dateToStringDisplay.
        job_time_span_text_view.setText(Util.dateToStringDisplay(mJob.getReleaseDate()) + " 发布\n" + Util.dateToStringDisplay(mJob.getExpireDate()) + " 截止");
        TextView job_description_text_view = (TextView)findViewById(R.id.job_description_text_view);
        job_description_text_view.setText(mJob.getRequirement());
        TextView work_description_text_view = (TextView)findViewById(R.id.work_description_text_view);
        work_description_text_view.setText(mJob.getDetailContent());
        TextView other_text_view = (TextView)findViewById(R.id.other_text_view);
        // An empty custom-info string shows a placeholder text instead of a blank field.
        if (mJob.getCustomInfo().length() == 0) {
            other_text_view.setText("无");
        } else {
            other_text_view.setText(mJob.getCustomInfo());
        }
    }
}
