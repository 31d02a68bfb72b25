/*
 * Receives JPush broadcasts. When the user taps a notification, it relaunches the app from
 * SplashActivity with the notification's extras.
 */
package com.talvitec.jobpannelbside;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.talvitec.jobpannelbside.util.Util;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for every broadcast, whatever its action.
        Util.jpushID(true, context, null);

        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            Intent i = new Intent(context, SplashActivity.class);
            i.putExtras(bundle);
            // NEW_TASK is needed to start an activity from a receiver's context. Together with
            // CLEAR_TASK, it clears any existing task so the splash screen starts fresh.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        }
    }
}
