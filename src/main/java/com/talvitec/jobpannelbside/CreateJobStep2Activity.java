/*
 * Second step of the job-posting flow. It collects the job type, work content, requirements and
 * extra info, and writes every change straight into the shared static draft Util.draftJob instead
 * of keeping it locally. On creation the text fields and type labels are filled back from the
 * draft, so returning to this screen keeps earlier input. The right navigation button checks the
 * draft and opens step three. A RESULT_OK coming back from that step is passed up, and this screen
 * closes too.
 */
package com.talvitec.jobpannelbside;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvitec.jobpannelbside.util.Util;

public class CreateJobStep2Activity extends BaseActivity {

    /**
     * Three type selector labels; setType recolors them so only the chosen one is highlighted.
     */
    TextView fulltime;
    TextView parttime;
    TextView intern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_job_step2);

        setupNavigationBar("发布职位", true);

        TextView rightButton = getNavigationBarRightButton();
        rightButton.setText("下一步");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure, each showing one
                // toast: empty content, content over 140 characters, empty requirement,
                // requirement over 140, then other info over 140. Other info may be empty. For
                // example, 141 characters of content fail the second check, and step three is not
                // opened.
                if (Util.draftJob.getDetailContent().length() == 0) {
                    Util.displayToast(CreateJobStep2Activity.this, "工作内容不能为空");
                }
                else if (Util.draftJob.getDetailContent().length() > 140) {
                    Util.displayToast(CreateJobStep2Activity.this, "工作内容不能超过140个字");
                }
                else if (Util.draftJob.getRequirement().length() == 0) {
                    Util.displayToast(CreateJobStep2Activity.this, "职位要求不能为空");
                }
                else if (Util.draftJob.getRequirement().length() > 140) {
                    Util.displayToast(CreateJobStep2Activity.this, "职位要求不能超过140个字");
                }
                else if (Util.draftJob.getCustomInfo().length() > 140) {
                    Util.displayToast(CreateJobStep2Activity.this, "其他不能超过140个字");
                }
                else {
                    Intent intent = new Intent(CreateJobStep2Activity.this, CreateJobStep3Activity.class);

                    // Request code 0; onActivityResult looks only at the result code.
                    startActivityForResult(intent, 0);
                }
            }
        });

        fulltime = (TextView)findViewById(R.id.fulltime_button);
        parttime = (TextView)findViewById(R.id.parttime_button);
        intern = (TextView)findViewById(R.id.intern_button);

        // The buttons map to types 0, 1 and 2, matching the cases in setType.
        fulltime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(0);
            }
        });

        parttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(1);
            }
        });

        intern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(2);
            }
        });

        final EditText detailCotentET = (EditText)findViewById(R.id.detail_content_et);
        detailCotentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so the draft always holds the field's full current
                // text without a separate save step.
                Util.draftJob.setDetailContent(detailCotentET.getText().toString());
            }
        });

        final EditText requirementET = (EditText)findViewById(R.id.requirement_et);
        requirementET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Util.draftJob.setRequirement(requirementET.getText().toString());
            }
        });

        final EditText customInfoET = (EditText)findViewById(R.id.custom_info_et);
        customInfoET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Util.draftJob.setCustomInfo(customInfoET.getText().toString());
            }
        });

        // This must come after the three labels are looked up, since setType recolors them.
        setType(Util.draftJob.getType());

        // The watchers are already attached, so each setText here also fires afterTextChanged,
        // which writes the same value back into the draft.
        if (Util.draftJob.getDetailContent() != null) {
            detailCotentET.setText(Util.draftJob.getDetailContent());
        }

        if (Util.draftJob.getRequirement() != null) {
            requirementET.setText(Util.draftJob.getRequirement());
        }

        if (Util.draftJob.getCustomInfo() != null) {
            customInfoET.setText(Util.draftJob.getCustomInfo());
        }
    }

    /**
     * A RESULT_OK from step three is forwarded to this screen's caller and this screen finishes,
     * so the chain of steps closes together. Any other result leaves this screen open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Stores the type in the draft first, then highlights the matching label and dims the other
     * two. A type other than 0, 1 or 2 is still stored but leaves the colors unchanged.
     */
    protected void setType(int type) {
        Util.draftJob.setType(type);

        switch (type) {
            case 0:
                fulltime.setTextColor(getResources().getColor(R.color.highlight_text_color));
                parttime.setTextColor(getResources().getColor(R.color.standard_cell_light_text_color));
                intern.setTextColor(getResources().getColor(R.color.standard_cell_light_text_color));
                break;
            case 1:
                fulltime.setTextColor(getResources().getColor(R.color.standard_cell_light_text_color));
                parttime.setTextColor(getResources().getColor(R.color.highlight_text_color));
                intern.setTextColor(getResources().getColor(R.color.standard_cell_light_text_color));
                break;
            case 2:
                parttime.setTextColor(getResources().getColor(R.color.standard_cell_light_text_color));
                fulltime.setTextColor(getResources().getColor(R.color.standard_cell_light_text_color));
                intern.setTextColor(getResources().getColor(R.color.highlight_text_color));
                break;
        }
    }
}
