package com.talvitec.jobpannelbside.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talvitec.jobpannelbside.model.Company;
import com.talvitec.jobpannelbside.model.Job;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by the screens (the company, the job being edited, the badge counts) and small
 * helpers.
 */
public class Util {
    public interface JpushIDSuccessListener {
        public void onSuccess();
    }

    /** Salt put before a password before it is hashed. */
    public static String secret = "talvitec";

    public static Company company;
    public static Job draftJob = new Job();

    public static int job_draft;
    public static int job_current;
    public static int job_expired;

    public static int status_apply;
    public static int status_interview;
    public static int status_pass;
    public static int status_other;

    private static RequestQueue jpushQueue;

    /** Lowercase hex MD5 of the string's UTF-8 bytes. */
    public static String md5(String string) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog progressDialog(Context context, String message) {
        return ProgressDialog.show(context, null, message);
    }

    /** Shows the message with OK, which runs the listener, and Cancel. */
    public static void showStandardDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .create().show();
    }

    /** Reads a yyyyMMdd string; null or an unreadable string gives null. */
    public static Date stringToDate(String string) {
        if (string == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyyMMdd").parse(string);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Writes yyyyMMdd; null gives null. */
    public static String dateToString(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyyMMdd").format(date);
    }

    /** Writes yyyy-MM-dd for the screen; null gives "". */
    public static String dateToStringDisplay(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** The backend's address: the "server" setting, else the platform's own. */
    public static String serverUrl(SharedPreferences settings) {
        return settings.getString("server", "http://app.hiring.example");
    }

    /**
     * Sends this device's push registration id (or "" to unbind) to the server with the saved
     * token, and calls the listener, when given, on success.
     */
    public static void jpushID(boolean bind, Context context, final JpushIDSuccessListener listener) {
        SharedPreferences settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        JSONObject params = new JSONObject();
        try {
            params.put("registrationId", bind ? JPushInterface.getRegistrationID(context) : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jpushQueue == null) {
            jpushQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        String url = serverUrl(settings) + "/company/jpush";
        jpushQueue.add(new CustomJsonObjectRequest(settings.getString("token", ""), Request.Method.PUT, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (listener != null && jsonObject.optInt("status", 200) == 200) {
                            listener.onSuccess();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }
}
