// Stand-in for the JPush push service SDK's JPushInterface. There is no push network here:
// setDebugMode and init do nothing, and the registration id is made locally.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    private static final String PREFS_NAME = "jpush";
    private static final String KEY_REGISTRATION_ID = "registrationId";


    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
    }

    /**
     * Returns a stable id for this install: a random hex string made on the first call and
     * kept in the "jpush" SharedPreferences.
     */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }
}
