package com.talvitec.jobpannelbside;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start in its host (not a test: surefire leaves it out of `mvn test`). Starts the
 * backend stand-in, points the app at it, starts the app as Android does from its manifest
 * (MyApplication, then the launcher SplashActivity), follows the screen it opens and prints that
 * screen's name and visible texts. Run with `mvn -B test -Dtest=AppLauncher`.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() {
        SplashActivity splash = start(SplashActivity.class);
        Intent next = shadowOf(splash).peekNextStartedActivity();
        Activity screen = follow(splash, activityClass(next));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "";
            if (text.length() == 0 && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
