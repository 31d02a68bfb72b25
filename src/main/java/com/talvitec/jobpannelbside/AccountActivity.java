/*
 * Lets the user edit the company's address and description, pre-filled from the shared
 * Util.company object; a map button opens MapActivity. The navigation bar's right button saves: it
 * copies both fields into Util.company, then sends them as a PUT to /company/profile through
 * BaseActivity.request and toasts the server's answer.
 */
package com.talvitec.jobpannelbside;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.talvitec.jobpannelbside.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {
    EditText address_et;
    EditText company_description_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so the base class creates the request queue that the save handler later uses
        // through request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setupNavigationBar("账户管理", true);

        LinearLayout mapButton = (LinearLayout)findViewById(R.id.map_button);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, MapActivity.class);
                startActivity(intent);
            }
        });

        address_et = (EditText)findViewById(R.id.address_et);
        company_description_et = (EditText)findViewById(R.id.company_description_et);
        // The fields show whatever Util.company holds when the screen opens.
        address_et.setText(Util.company.getAddress());
        company_description_et.setText(Util.company.getInfo());

        TextView rightButton = getNavigationBarRightButton();
        rightButton.setText("保存");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.company takes the edited text before the request is sent, so it keeps the
                // edits even if the server rejects them.
                Util.company.setAddress(address_et.getText().toString());
                Util.company.setInfo(company_description_et.getText().toString());

                JSONObject data = new JSONObject();
                try {
                    // The description is sent as info and the address as locationInfo, both read
                    // back from Util.company, which now holds the edited text.
                    data.put("info", Util.company.getInfo());
                    data.put("locationInfo", Util.company.getAddress());
                    // As a PUT, data goes out as the JSON body; only GET moves parameters into the
                    // query string.
                    request(Request.Method.PUT, "/company/profile", data, new NetworkListener() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            Util.displayToast(AccountActivity.this, "修改成功");
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            Util.displayToast(AccountActivity.this, message);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
