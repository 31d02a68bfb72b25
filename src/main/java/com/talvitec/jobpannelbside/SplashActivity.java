package com.talvitec.jobpannelbside;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen when a token is saved, else the login screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String token = getSharedPreferences("setting", MODE_PRIVATE).getString("token", "");
        if (token.length() > 0) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
