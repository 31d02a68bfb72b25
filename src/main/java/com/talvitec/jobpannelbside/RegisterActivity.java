/*
 * Collects a company sign-up form and submits it, with a second button that requests an SMS
 * verification code for the phone entered. The sign-up handler reads five fields at click time,
 * checks the four required ones in a fixed order and posts them to /company. On success it shows a
 * confirmation dialog whose button closes this screen. The verification request posts only the
 * phone to /getverifycode and reports the outcome in a toast. Each button uses the inherited
 * request helper with its own listener, so the code can be requested any number of times before
 * sign-up.
 */
package com.talvitec.jobpannelbside;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setupNavigationBar("注册", true);

        this.findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are read fresh on each click rather than cached, so edits made after a
                // failed attempt are picked up.
                String companyName = ((EditText)RegisterActivity.this.findViewById(R.id.company_name_et)).getText().toString();
                String contact = ((EditText)RegisterActivity.this.findViewById(R.id.contact_et)).getText().toString();
                String contactPhone = ((EditText)RegisterActivity.this.findViewById(R.id.contact_phone_et)).getText().toString();
                String invitationCode = ((EditText)RegisterActivity.this.findViewById(R.id.invitation_code_et)).getText().toString();
                String verfityCode = ((EditText)RegisterActivity.this.findViewById(R.id.verify_et)).getText().toString();

                // Only the first empty required field is reported, in the order company name,
                // contact, phone, verification code. Emptiness means length zero, so spaces pass.
                if (companyName.length() == 0) {
                    Toast.makeText(RegisterActivity.this, "请输入公司名称", Toast.LENGTH_SHORT).show();
                } else if (contact.length() == 0) {
                    Toast.makeText(RegisterActivity.this, "请输入联系人", Toast.LENGTH_SHORT).show();
                } else if (contactPhone.length() == 0) {
                    Toast.makeText(RegisterActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
                } else if (verfityCode.length() == 0) {
                    Toast.makeText(RegisterActivity.this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // the invitation code is optional
                    if (invitationCode.length() == 0) {
                    }

                    //注册
                    JSONObject params = new JSONObject();
                    try {
                        params.put("companyName", companyName);
                        params.put("contact", contact);
                        params.put("phone", contactPhone);
                        params.put("verifyCode", verfityCode);
                        // The invitation code is sent even when empty, so the key is always
                        // present in the body.
                        params.put("inviteCode", invitationCode);
                    } catch (JSONException e) {
                        // A put failure is only logged, and the request below still goes out with
                        // whatever keys were added.
                        e.printStackTrace();
                    }

                    RegisterActivity.this.request(Request.Method.POST, "/company", params, new NetworkListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                            // The dialog ends the flow; this activity finishes only when its
                            // button is pressed, returning to the screen that opened it.
                            new AlertDialog.Builder(RegisterActivity.this)
                                    .setMessage("感谢注册，我们客服会和您联系，为您提供一对一账户初始化服务")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            RegisterActivity.this.finish();
                                        }
                                    })
                                    .create().show();
                        }

                        @Override
                        public void onFailure(int status, String errorMessage) {
                            Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        this.findViewById(R.id.send_verifycode_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the same contact phone field as the sign-up form, so the code goes to the
                // number that will be submitted unless it is edited in between.
                String phone = ((EditText)RegisterActivity.this.findViewById(R.id.contact_phone_et)).getText().toString();

                // Only emptiness is checked before sending; any failure message from the request
                // is shown as a toast.
                if (phone.length() == 0) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("phone", phone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RegisterActivity.this.request(Request.Method.POST, "/getverifycode", params, new NetworkListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Toast.makeText(RegisterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int status, String errorMessage) {
                            Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });


                }


            }
        });
    }


}
