/*
 * Checks that SplashActivity opens the login or main screen depending only on whether a token is
 * saved, and that Location writes a distance in metres below one kilometre and in kilometres
 * above.
 */
package com.talvitec.jobpannelbside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvitec.jobpannelbside.model.Location;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/** The start; distances as text. */
public class StartTest extends AppTestBase {

    @Test
    public void withoutTokenTheLauncherOpensTheLoginScreen() {
        assertTrue(context() instanceof MyApplication);
        assertTrue(JPushInterface.getRegistrationID(context()).length() > 0);
        SplashActivity splash = start(SplashActivity.class);
        follow(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withTokenTheLauncherOpensTheMainScreen() {
        // No login ever issued this token, so the splash must choose the main screen from the
        // token's presence alone.
        settings().edit().putString("token", "saved").commit();
        SplashActivity splash = start(SplashActivity.class);
        follow(splash, MainActivity.class);
    }

    @Test
    public void distanceIsMetresBelowOneKilometreAndKilometresAbove() {
        Location here = new Location(31.2304, 121.4737);
        // 0.0076 degrees of latitude are about 846 m, 0.0111 about 1236 m
        assertEquals("846 m", here.distanceStringWithLocation(new Location(31.2380, 121.4737)));
        // 1236 m passes one kilometre, so it is written in km with one decimal.
        assertEquals("1.2 km", here.distanceStringWithLocation(new Location(31.2415, 121.4737)));
    }
}
