/*
 * Base class for the app's screens. It wires up the shared navigation bar fragment, reports resume
 * and pause to the analytics agent, and owns a per-activity Volley queue through which request
 * sends JSON calls to the server. request reads the saved token and server address from the
 * "setting" preferences and builds the URL. It reduces each outcome to one NetworkListener
 * callback: onSuccess when the body's status is 200 or absent, onFailure otherwise. An
 * authorization failure outside LoginActivity also clears the token and restarts at the login
 * screen.
 */
package com.talvitec.jobpannelbside;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talvitec.jobpannelbside.util.CustomJsonObjectRequest;
import com.talvitec.jobpannelbside.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
    /**
     * Volley delivers responses on the main thread by default, so these callbacks may touch views.
     */
    public interface NetworkListener {
        public void onFailure(int statusCode, String message);
        public void onSuccess(JSONObject jsonObject);
    }

    /**
     * Created in onCreate and stopped in onDestroy, so subclasses must call super.onCreate before
     * using request.
     */
    protected RequestQueue mQueue;

    /**
     * Does nothing when the layout has no fragment with id navigation_bar; with showBack false the
     * back button keeps the visibility its layout gives it.
     */
    protected void setupNavigationBar(String title, boolean showBack) {
        NavigationBarFragment fragment = (NavigationBarFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_bar);
        if (fragment != null) {
            if (showBack) {
                ImageView backButton = (ImageView)fragment.getView().findViewById(R.id.navigation_bar_back_button);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity.this.finish();
                    }
                });
            }
            TextView navigationBarTitle = (TextView)fragment.getView().findViewById(R.id.navigation_bar_title);
            navigationBarTitle.setText(title);
        }
    }

    /**
     * Unlike setupNavigationBar this does not check for the fragment, so the layout must contain
     * navigation_bar. Calling it also makes the button visible.
     */
    protected TextView getNavigationBarRightButton() {
        NavigationBarFragment fragment = (NavigationBarFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_bar);
        TextView button = (TextView)fragment.getView().findViewById(R.id.navigation_bar_right_button);
        button.setVisibility(View.VISIBLE);
        return button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueue = Volley.newRequestQueue(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }

    /**
     * Paired onResume and onPause calls let the analytics agent measure each visible session of
     * the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * method is a Volley Request.Method constant and path is appended to the server address.
     * parameters may be null, which is treated as an empty object.
     */
    protected void request(int method, String path, JSONObject parameters, final NetworkListener listener) {

        final SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        // An empty token is passed on when none has been saved.
        String token = settings.getString("token", "");
        if (parameters == null) {
            parameters = new JSONObject();
        }
        String urlPrefix = "";
        if (method == Request.Method.GET) {
            // GET parameters go into the query string instead of the body
            Iterator<String> keys = parameters.keys();
            while (keys.hasNext()) {
                // For parameters {page: 2, q: "a b"} the loop builds ?page=2&q=a%20b. Values are
                // percent-encoded but keys are used as they are, and the order follows the
                // object's key iteration.
                String key = keys.next();
                String value;
                try {
                    Object obj = parameters.get(key);
                    value = Uri.encode(obj.toString());
                    if (urlPrefix.length() == 0) {
                        urlPrefix += "?" + key + "=" + value;
                    } else {
                        urlPrefix += "&" + key + "=" + value;
                    }
                } catch (JSONException e) {
                }
            }
            // Cleared so a GET carries no JSON body; the values now live only in the URL.
            parameters = null;
        }

        // The server address comes from the same preferences, through Util.serverUrl.
        String url = Util.serverUrl(settings) + path + urlPrefix;
        Log.d("TalviTec", url);

        final Context activity = this;
        CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(token, method, url, parameters,
        new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("TalviTec", jsonObject.toString());
                if (listener != null) {
                    // The body's own status field decides success. A body without it counts as
                    // 200, so a reply with no status goes to onSuccess.
                    if (jsonObject.optInt("status", 200) != 200) {
                        Log.e("Network", jsonObject.toString());
                        // The failure code is the body's status value, and the message is its msg
                        // field or a fallback text.
                        listener.onFailure(jsonObject.optInt("status", 200), jsonObject.optString("msg", "服务器错误，请稍后重试"));
                    } else {
                        listener.onSuccess(jsonObject);
                    }
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // These defaults cover errors that match none of the branches below. 400 also
                // stays as the code for every error without an HTTP response, timeouts and
                // authorization failures included.
                int statusCode = 400;
                String message = "网络错误";
                Log.e("TalviTec", String.valueOf(error.getLocalizedMessage()));
                Log.e("TalviTec", error.toString());
                // When the server answered with anything but an authorization failure, its HTTP
                // code and raw body text are passed on as they are. The type checks below
                // therefore only pick messages for errors without such a response.
                if (error.networkResponse != null && !(error instanceof AuthFailureError)) {
                    statusCode = error.networkResponse.statusCode;
                    String data = new String(error.networkResponse.data);
                    message = data;
                } else if (error instanceof TimeoutError) {
                    message = "连接超时";
                } else if (error instanceof AuthFailureError) {
                    // On the login screen an authorization failure means bad credentials rather
                    // than an expired token.
                    if (activity instanceof LoginActivity) {
                        message = "用户名/密码错误";
                    } else {
                        // Token is no longer valid: drop it and go back to the login screen
                        SharedPreferences.Editor editor = settings.edit();
                        // commit writes synchronously, so the token is already removed when
                        // LoginActivity starts.
                        editor.remove("token");
                        editor.commit();
                        Util.displayToast(activity, "授权凭证过期，请重新登录");
                        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login
                        // screen cannot return to this activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }
                } else if (error instanceof ServerError) {
                    message = "服务器错误";
                } else if (error instanceof NetworkError) {
                    message = "网络错误";
                } else if (error instanceof ParseError) {
                    message = "数据解析错误";
                } else {
                    message = "网络错误";
                }
                // The listener still hears of the failure, with the default message, even after
                // the redirect to the login screen.
                if (listener != null) {
                    listener.onFailure(statusCode, message);
                }
            }
        });
        // Joining the queue starts the request; the listeners fire later, after this method has
        // returned.
        mQueue.add(jsonObjectRequest);
    }
}
