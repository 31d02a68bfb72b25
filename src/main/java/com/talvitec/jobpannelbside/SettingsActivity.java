/*
 * A settings screen with a back button and two entries, each opening one more screen: the
 * change-password entry starts ChangePasswordActivity and the feedback entry starts
 * FeedbackActivity. It keeps no state of its own. Both intents name SettingsActivity.this as the
 * context because inside the anonymous listeners a bare this would be the listener.
 */
package com.talvitec.jobpannelbside;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupNavigationBar("设置", true);

        findViewById(R.id.change_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));
            }
        });

        findViewById(R.id.feedback_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, FeedbackActivity.class));
            }
        });
    }
}
