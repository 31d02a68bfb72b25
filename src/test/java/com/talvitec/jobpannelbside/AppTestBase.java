/*
 * A base for Robolectric app tests. Before each test it starts a fresh BackendServer, points the
 * app's "server" setting at it and resets Util's shared company and draft job; after each test it
 * stops every started screen's request queue and then the server. Screens are opened through
 * start, which records each controller, and follow, which opens whichever screen an activity
 * started next. Replies arrive from network threads, so tests wait with waitFor, which idles the
 * main looper until a condition holds.
 */
package com.talvitec.jobpannelbside;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvitec.jobpannelbside.model.Job;
import com.talvitec.jobpannelbside.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against a fresh backend stand-in, one per test, and drives its
 * screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;
    /**
     * Every controller built by start is kept here, so stopAll can reach each activity's queue.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        // commit, not apply, writes the setting before the first screen reads it through
        // Util.serverUrl.
        settings().edit().putString("server", server.url()).commit();
        // Util's fields are static and outlive a test, so they are reset here to keep one test's
        // company or draft out of the next.
        Util.company = null;
        Util.draftJob = new Job();
    }

    @After
    public void stopAll() {
        // Each screen's Volley queue is stopped before the server, so no request thread keeps
        // working against a stopped server.
        for (ActivityController<? extends Activity> controller : controllers) {
            Activity activity = controller.get();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).mQueue.stop();
            }
        }
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static android.content.SharedPreferences settings() {
        return context().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, resume and visible, so the screen is laid out and its onCreate
        // requests are already queued.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(context(), cls));
    }

    /** Follows the screen that the activity opened last, which must be of the given class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so repeated follows on one
        // activity take its started screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            fail("opened " + intent.getComponent().getClassName() + ", not " + cls.getName());
        }
        // The captured intent is reused, so the new screen gets its extras.
        return start(cls, intent);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs posted main-thread work, such as Volley's delivered responses, before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline test, so a condition met just at the
            // deadline still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep gives network threads time to deliver the next reply.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a toast already showing that text ends the wait at
        // once.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the view's listener synchronously on the test thread.
        activity.findViewById(id).performClick();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the password for the seeded phone on a fresh login screen and taps log in. */
    protected LoginActivity logIn(String password) {
        // Removing the token keeps a stale one from satisfying openMain's wait and lets a failed
        // login be seen as an empty token.
        settings().edit().remove("token").commit();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username_edit_text, "13800138000");
        type(login, R.id.password_edit_text, password);
        click(login, R.id.login_login_button);
        return login;
    }

    /** Logs in with the seeded account through the login screen and opens the main screen. */
    protected MainActivity openMain() {
        LoginActivity login = logIn("123456");
        // The token only appears once the login reply is handled, so after it the main screen has
        // been started and can be followed.
        waitFor("token", () -> settings().getString("token", "").length() > 0);
        MainActivity main = follow(login, MainActivity.class);
        // startServer reset Util.company to null, so a non-null value means this login's profile
        // has arrived.
        waitFor("profile", () -> Util.company != null);
        return main;
    }

    /** Lays the list out, swipes the row at the position left and taps its menu item. */
    protected static void swipeAndTap(ListView list, int position, String title) {
        // The list has no window under test, so it is measured and laid out at 1080x1920 to give
        // its rows positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // getChildAt counts from the first visible row, so the adapter position is shifted by it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Down at x 800, move to 400 and up at 300: a 500-pixel leftward drag along the row's
        // vertical centre within 100 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 800, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, y, 0));
        View item = findText((ViewGroup) row, title);
        assertNotNull("no menu item " + title, item);
        item.performClick();
    }

    private static View findText(ViewGroup group, String title) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // isShown skips menu items that are still hidden, and contentEquals compares the text
            // without converting it.
            if (child instanceof TextView && child.isShown() && title.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
