/*
 * Signs a company account in. onCreate wires the login and sign-up buttons, and login checks both
 * fields through sanityCheck, builds a JSON body and posts it to /companyLogin through the
 * inherited request helper. On success the returned token goes into the private "setting"
 * preferences and MainActivity is started. This screen finishes only when Util.jpushID reports
 * success. A progress dialog kept in a field spans the request, and both callbacks cancel it.
 */
package com.talvitec.jobpannelbside;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.talvitec.jobpannelbside.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Read twice per click: once to pass the values into login and again inside sanityCheck.
     */
    EditText usernameEditText;
    EditText passwordEditText;
    /**
     * Created in login and cancelled by whichever network callback runs; it stays null until the
     * first login attempt.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        usernameEditText = (EditText) this.findViewById(R.id.username_edit_text);
        passwordEditText = (EditText) this.findViewById(R.id.password_edit_text);

        TextView loginButton = (TextView) this.findViewById(R.id.login_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.login(usernameEditText.getText().toString(), passwordEditText.getText().toString());
            }
        });

        this.findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-up opens on top of this screen without finishing it, so closing
                // registration returns here.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * The arguments are what gets sent, but sanityCheck validates the edit texts directly, so any
     * caller other than the button must keep the fields in step with the arguments.
     */
    protected void login(String username, String password) {
        if (!this.sanityCheck()) {
            return;
        }

        //登录
        this.progressDialog = Util.progressDialog(this, "正在登录...");

        JSONObject requestObject = new JSONObject();

        try {
            // One input serves both login kinds. Text that Util.isValidEmail accepts goes in
            // "email" with "phone" empty, and anything else goes in "phone"; both keys are always
            // present.
            if (Util.isValidEmail(username)) {
                requestObject.put("email", username);
                requestObject.put("phone", "");
            } else {
                requestObject.put("email", "");
                requestObject.put("phone", username);
            }

            // The password is not sent as typed: Util.secret is prepended and the result hashed
            // with Util.md5, so only that digest leaves the device.
            requestObject.put("password", Util.md5(Util.secret + password));

            this.request(Request.Method.POST, "/companyLogin", requestObject, new NetworkListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        //token 存入 PREFERENCE
                        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // getJSONObject and getString throw if content or token is missing, which
                        // skips saving, navigation and push registration but still reaches the
                        // dialog cancel below.
                        editor.putString("token", jsonObject.getJSONObject("content").getString("token"));
                        editor.commit();

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        LoginActivity.this.startActivity(intent);

                        // finish waits for the push-ID callback; until it succeeds this activity
                        // stays in the back stack behind MainActivity.
                        Util.jpushID(true, LoginActivity.this, new Util.JpushIDSuccessListener() {
                            @Override
                            public void onSuccess() {
                                LoginActivity.this.finish();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after the try block, so the dialog closes even when the response could
                    // not be parsed.
                    LoginActivity.this.progressDialog.cancel();
                }

                @Override
                public void onFailure(int status, String errorMessage) {
                    LoginActivity.this.progressDialog.cancel();
                    Util.displayToast(LoginActivity.this, errorMessage);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected boolean sanityCheck() {
        // Checks username first, then password, and shows one toast for the first empty field
        // only; whitespace-only input counts as filled.
        boolean result = false;

        if (this.usernameEditText.getText().toString().length() == 0) {
            Util.displayToast(this, "请输入用户名");
        } else if (this.passwordEditText.getText().toString().length() == 0) {
            Util.displayToast(this, "请输入密码");
        } else {
            result = true;
        }

        return result;
    }


}
