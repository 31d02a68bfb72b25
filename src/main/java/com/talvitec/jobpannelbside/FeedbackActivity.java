/*
 * Feedback screen. The right navigation button posts the text typed in the feedback field to the
 * server and closes the screen once the server accepts it.
 */
package com.talvitec.jobpannelbside;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        setupNavigationBar("用户反馈", true);

        TextView rightButton = getNavigationBarRightButton();
        rightButton.setText("提交");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText feedbackET = (EditText) findViewById(R.id.feedback_et);
                String feedback = feedbackET.getText().toString();
                // Empty input only shows a toast; no request is sent.
                if (feedback.length() == 0) {
                    Toast.makeText(FeedbackActivity.this, "请输入反馈", Toast.LENGTH_SHORT).show();
                }
                else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("msg", feedback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Sends a POST with {"msg": text} through BaseActivity.request. On success a
                    // thank-you toast shows and the screen closes. On failure the server's message
                    // is shown and the screen stays open with the text kept, so the user can
                    // submit again.
                    request(Request.Method.POST, "/company/feedback", params, new NetworkListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Toast.makeText(FeedbackActivity.this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
                            FeedbackActivity.this.finish();
                        }

                        @Override
                        public void onFailure(int status, String errorMessage) {
                            Toast.makeText(FeedbackActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
