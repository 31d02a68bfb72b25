/*
 * Drives the login, main and change-password screens through the AppTestBase helpers against the
 * test server, and checks what each path leaves behind: the token in settings, the latest toast,
 * the next activity started and the push id the server holds. It covers success, empty fields, a
 * wrong password, an unknown token and a lost connection.
 */
package com.talvitec.jobpannelbside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in; an unknown token leads back to the login screen; the push id. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginByPhoneSavesTokenOpensMainAndSendsPushId() {
        MainActivity main = openMain();
        assertEquals("示例科技有限公司", text(main, R.id.company_name_tv));
        // The id is compared with the server's copy through waitFor rather than asserted once,
        // because it may arrive after the main screen opens.
        waitFor("push id", () -> JPushInterface.getRegistrationID(context()).equals(server.pushId()));
    }

    @Test
    public void loginByEmail() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username_edit_text, "hr@hiring.example");
        type(login, R.id.password_edit_text, "123456");
        click(login, R.id.login_login_button);
        waitFor("token", () -> settings().getString("token", "").length() > 0);
        follow(login, MainActivity.class);
        waitFor("login screen closed", login::isFinishing);
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreToldAndSaveNoToken() {
        LoginActivity login = start(LoginActivity.class);
        // The username is checked before the password, so an empty form gives the username toast
        // and only a filled username reaches the password toast.
        click(login, R.id.login_login_button);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.username_edit_text, "13800138000");
        click(login, R.id.login_login_button);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_edit_text, "654321");
        click(login, R.id.login_login_button);
        waitForToast("用户名或密码错误");
        assertEquals("", settings().getString("token", ""));
    }

    @Test
    public void unknownTokenIsDroppedAndLeadsToLogin() {
        // commit writes synchronously, so the token is stored before MainActivity starts.
        settings().edit().putString("token", "not-known").commit();
        MainActivity main = start(MainActivity.class);
        // The key itself must be gone, not just blank.
        waitFor("token dropped", () -> !settings().contains("token"));
        waitForToast("授权凭证过期，请重新登录");
        follow(main, LoginActivity.class);
    }

    @Test
    public void withNoConnectionANetworkErrorIsToldAndTheTokenKept() {
        server.stop();
        logIn("123456");
        waitForToast("网络错误");

        // Clearing the first toast keeps the next waitForToast from matching the login's network
        // error.
        ShadowToast.reset();
        settings().edit().putString("token", "kept").commit();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.old_pwd_et, "123456");
        type(change, R.id.new_pwd_et, "654321");
        click(change, R.id.navigation_bar_right_button);
        waitForToast("网络错误");
        assertEquals("kept", settings().getString("token", ""));
        assertNull(shadowOf(change).getNextStartedActivity());
    }
}
