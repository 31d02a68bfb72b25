/*
 * Lets a signed-in user change their password. Tapping the navigation bar's right button checks
 * that both fields are filled, hashes both values, and sends them in a PUT request through the
 * inherited request helper. On success the screen closes; on failure it stays open and shows the
 * returned message.
 */
package com.talvitec.jobpannelbside;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.talvitec.jobpannelbside.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setupNavigationBar("修改密码", true);
		TextView rightButton = getNavigationBarRightButton();
		rightButton.setText("提交");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String oldPwd = ((EditText)findViewById(R.id.old_pwd_et)).getText().toString();
				String newPwd = ((EditText)findViewById(R.id.new_pwd_et)).getText().toString();
				// Checks run in order (old, then new), so only the first empty field is reported
				// and no request is sent.
				if (oldPwd.length() == 0) {
					Toast.makeText(ChangePasswordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				} else if (newPwd.length() == 0) {
					Toast.makeText(ChangePasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				} else {
					// Both values are hashed the same way, with Util.secret prefixed and then
					// passed to Util.md5, so the request body carries only digests and never the
					// typed text.
					String oldPwdMD = Util.md5(Util.secret + oldPwd);
					String newPwdMD = Util.md5(Util.secret + newPwd);
					JSONObject params = new JSONObject();
					try {
						params.put("oldPassword", oldPwdMD);
						params.put("newPassword", newPwdMD);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A failed request leaves the activity open with the fields intact, so the
					// user can correct them and submit again.
					request(Request.Method.PUT, "/company/password", params, new NetworkListener() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							Toast.makeText(ChangePasswordActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
							finish();
						}
						@Override
						public void onFailure(int status, String errorMessage) {
							Toast.makeText(ChangePasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
}
