package com.talvitec.jobpannelbside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.talvitec.jobpannelbside.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/**
 * Register, main screen, account, settings, change password, feedback, map and push. Settings is
 * walked by the password and feedback tests, which open their screens from its entries.
 */
public class AccountScreensTest extends AppTestBase {

    /**
     * Register is reached only from the login screen's sign-up button, so a fresh login screen is
     * started and its next started screen followed.
     */
    private RegisterActivity openRegister() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.signup_button);
        return follow(login, RegisterActivity.class);
    }

    /**
     * Goes through a full login with openMain, so every settings test also logs in with the seeded
     * password "123456".
     */
    private SettingsActivity openSettings() {
        MainActivity main = openMain();
        click(main, R.id.main_setting_button);
        return follow(main, SettingsActivity.class);
    }

    /**
     * The account, password and feedback screens put their submit action on the navigation bar's
     * right button.
     */
    private static void tapRight(BaseActivity activity) {
        click(activity, R.id.navigation_bar_right_button);
    }

    @Test
    public void registerSendsCodeAndSubmitsTheCompany() throws Exception {
        RegisterActivity register = openRegister();
        type(register, R.id.contact_phone_et, "13900001111");
        click(register, R.id.send_verifycode_button);
        waitForToast("发送成功");
        String code = server.lastCode("13900001111");
        assertNotNull(code);

        type(register, R.id.company_name_et, "新公司");
        type(register, R.id.contact_et, "李四");
        type(register, R.id.verify_et, code);
        click(register, R.id.signup_button);
        // The dialog appears only after the backend replies, so the looper is idled until it
        // exists.
        waitFor("thank-you dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("感谢注册"));

        // Exactly one registration must arrive, carrying the typed fields and an empty invite code
        // because that field was never filled.
        assertEquals(1, server.registrations().length());
        JSONObject r = server.registrations().getJSONObject(0);
        assertEquals("新公司", r.getString("companyName"));
        assertEquals("李四", r.getString("contact"));
        assertEquals("13900001111", r.getString("phone"));
        assertEquals("", r.getString("inviteCode"));

        // The dialog's positive button is what closes the register screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("register screen closed", register::isFinishing);
    }

    @Test
    public void registerTellsEachMissingFieldAndAWrongCode() {
        RegisterActivity register = openRegister();
        // With an empty phone the check happens before any request, so the toast is already there
        // and no wait is needed.
        click(register, R.id.send_verifycode_button);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // Each tap fills one more field, and the toasts pin the order the screen checks them in:
        // company name, contact, phone, then code.
        click(register, R.id.signup_button);
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        type(register, R.id.company_name_et, "新公司");
        click(register, R.id.signup_button);
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        type(register, R.id.contact_et, "李四");
        click(register, R.id.signup_button);
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        type(register, R.id.contact_phone_et, "13900001111");
        click(register, R.id.signup_button);
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());

        // no code was ever sent to this phone, so any code is wrong
        type(register, R.id.verify_et, "123456");
        click(register, R.id.signup_button);
        // The wrong-code toast comes from the backend reply, so it needs waitForToast. Afterwards
        // no registration, dialog or closing may have happened.
        waitForToast("验证码错误");
        assertEquals(0, server.registrations().length());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(register.isFinishing());
    }

    @Test
    public void mainShowsCompanyAndCountsAndOpensItsFiveScreens() {
        // counts left from an earlier session must give way to the backend's
        Util.job_current = 5;
        Util.status_apply = 2;
        Util.status_interview = 3;
        MainActivity main = openMain();
        // Both badges must read 0 once the backend's counts replace the stale values set above.
        waitFor("badges", () -> text(main, R.id.main_position_count_tv).equals("0")
                && text(main, R.id.main_interview_count_tv).equals("0"));
        assertEquals("示例科技有限公司", text(main, R.id.company_name_tv));

        // The main screen stays alive across the taps, and each follow takes the next started
        // intent, so every button is checked against the screen it opened.
        click(main, R.id.main_calendar_button);
        follow(main, InterviewCalendarActivity.class);
        click(main, R.id.main_position_button);
        follow(main, JobManageActivity.class);
        click(main, R.id.main_interview_button);
        follow(main, InterviewManageActivity.class);
        click(main, R.id.main_account_button);
        follow(main, AccountActivity.class);
        click(main, R.id.main_setting_button);
        follow(main, SettingsActivity.class);
    }

    @Test
    public void accountShowsAndSavesAddressAndDescription() throws Exception {
        MainActivity main = openMain();
        click(main, R.id.main_account_button);
        AccountActivity account = follow(main, AccountActivity.class);
        // The address field shows the profile's locationInfo, and the description field shows the
        // backend's own info value.
        assertEquals("上海市黄浦区人民大道100号", text(account, R.id.address_et));
        assertEquals(server.company().getString("info"), text(account, R.id.company_description_et));

        type(account, R.id.address_et, "北京市朝阳区建国路1号");
        type(account, R.id.company_description_et, "新的简介");
        // After edits the right button must read "保存", the label the save tap relies on.
        assertEquals("保存", text(account, R.id.navigation_bar_right_button));
        tapRight(account);
        waitForToast("修改成功");
        // Saving must write the new values under locationInfo and info, the same keys Company
        // reads.
        assertEquals("北京市朝阳区建国路1号", server.company().getString("locationInfo"));
        assertEquals("新的简介", server.company().getString("info"));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.change_password_button);
        ChangePasswordActivity change = follow(settings, ChangePasswordActivity.class);
        type(change, R.id.old_pwd_et, "123456");
        type(change, R.id.new_pwd_et, "abcdef");
        tapRight(change);
        waitForToast("密码修改成功！");
        // Only a successful change finishes the screen.
        assertTrue(change.isFinishing());

        // logIn clears the token first, so the failed old password leaves it empty, and only the
        // new password brings a token back and opens the main screen.
        logIn("123456");
        waitForToast("用户名或密码错误");
        assertEquals("", settings().getString("token", ""));
        LoginActivity login = logIn("abcdef");
        waitFor("token", () -> settings().getString("token", "").length() > 0);
        follow(login, MainActivity.class);
    }

    @Test
    public void feedbackReachesTheBackendAndCloses() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.feedback_button);
        FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
        type(feedback, R.id.feedback_et, "很好用");
        tapRight(feedback);
        waitForToast("感谢您的反馈！");
        assertTrue(feedback.isFinishing());
        // The backend must hold exactly one feedback entry, the typed text.
        assertEquals(1, server.feedback().length());
        assertEquals("很好用", server.feedback().optString(0));
    }

    @Test
    public void passwordAndFeedbackScreensTellEmptyFieldsAndAWrongOldPassword() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.change_password_button);
        ChangePasswordActivity change = follow(settings, ChangePasswordActivity.class);
        tapRight(change);
        // With both fields empty, the old password is reported first.
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_pwd_et, "wrong1");
        tapRight(change);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.new_pwd_et, "abcdef");
        tapRight(change);
        // The wrong old password is rejected by the backend, so the toast arrives asynchronously
        // and the screen must stay open.
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());

        // The settings screen is still the one that opened the change screen, so its feedback
        // entry can be tapped directly.
        click(settings, R.id.feedback_button);
        FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
        tapRight(feedback);
        assertEquals("请输入反馈", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // Empty feedback is stopped before any request, so the backend records none.
        assertEquals(0, server.feedback().length());

        // the old password still logs in
        openMain();
    }

    @Test
    public void mapFromTheAccountScreenShowsTheCompanyLocation() {
        MainActivity main = openMain();
        click(main, R.id.main_account_button);
        AccountActivity account = follow(main, AccountActivity.class);
        click(account, R.id.map_button);
        MapActivity map = follow(account, MapActivity.class);
        // No "lat" extra is passed, so MapActivity uses the profile's location, formatted to four
        // decimal places; the address line matches locationInfo.
        assertEquals("31.2304, 121.4737", text(map, R.id.map_location_tv));
        assertEquals("上海市黄浦区人民大道100号", text(map, R.id.map_address_tv));
    }

    @Test
    public void anyPushBroadcastSendsThePushIdAndOpensNothing() {
        openMain();
        String first = JPushInterface.getRegistrationID(context());
        // Login binds the push id, so the backend first holds whatever id JPushInterface reports.
        waitFor("push id from login", () -> first.equals(server.pushId()));
        // the push service hands out a new id and announces it through the system
        context().getSharedPreferences("jpush", 0).edit().putString("registrationId", "renewed").commit();
        Application app = (Application) context();
        // Drains the started-activity queue so the final assertNull sees only what the broadcast
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) { } // drop earlier starts
        // The category is the app's package, which lets the broadcast reach the app's own push
        // receiver.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").addCategory(app.getPackageName()));
        waitFor("renewed push id", () -> "renewed".equals(server.pushId()));
        // The registration broadcast must only resend the id, opening no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anOpenedNotificationRestartsAtTheLauncherWithItsExtras() {
        Application app = (Application) context();
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.putExtra("cn.jpush.android.EXTRA", "{\"job\":\"7\"}");
        // The receiver is called directly with an opened-notification intent, without any
        // broadcast.
        new JPushReceiver().onReceive(app, opened);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // It must restart at the launcher, pass the notification's extra on unchanged, and add
        // FLAG_ACTIVITY_NEW_TASK because it starts from a non-activity context.
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"job\":\"7\"}", started.getStringExtra("cn.jpush.android.EXTRA"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
