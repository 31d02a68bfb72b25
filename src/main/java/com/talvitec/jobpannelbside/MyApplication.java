/*
 * Configures the JPush client when the process starts, before any activity is created.
 */
package com.talvitec.jobpannelbside;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {

    private static final String TAG = "TalviTec";

    @Override
    public void onCreate() {
        Log.d(TAG, "[TalviTec Application] onCreate");
        super.onCreate();

        // Verbose library logging is switched on before the client is initialised.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }
}
