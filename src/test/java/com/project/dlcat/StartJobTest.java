/*
 * Tests the splash screen's start paths by presetting ConfigPrefs before building SplashActivity.
 * The first run of this version shows a four-page guide. A later run with a saved account logs in
 * and opens the main screen after a two-second delay. A saved gesture opens gesture login without
 * logging in. ServerTestBase drops the cached ConfigPrefs before each test, so each prefs call
 * starts from a fresh instance.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.login.GestureLoginActivity;
import com.project.dlcat.login.SplashActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.AppVersionUtils;
import com.project.dlcat.utils.ConfigPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** 启动：引导页、保存的账号自动登录、手势登录 */
public class StartJobTest extends ServerTestBase {

    /** 预置偏好：是否本版本首次启动、保存的账号密码和手势 */
    private static void prefs(boolean first, String phone, String pwd, String gesture) {
        Context app = RuntimeEnvironment.getApplication();
        ConfigPrefs prefs = ConfigPrefs.getInstance(app);
        // The first-run key includes the app version, so the flag is read separately for each
        // version.
        prefs.putBoolean("version_first" + AppVersionUtils.getAppVersion(app), first);
        prefs.putString("user_phone", phone);
        prefs.putString("user_pwd", pwd);
        prefs.putString("gesture_pwd", gesture);
    }

    /** 启动页等待2秒后打开的界面 */
    private static Intent afterDelay(SplashActivity splash) {
        // Advances the looper clock two seconds to fire the splash's delayed step. The splash must
        // then be finishing, and the intent it started is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuidePages() {
        prefs(true, "", "", "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.guid_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        // 翻到最后一页，点击进入首页
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // 再次启动不再显示引导页
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.guid_pager).getVisibility());
    }

    @Test
    public void laterRunLogsInWithSavedAccount() {
        prefs(false, PHONE, PASSWORD, "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The saved phone and password log in through the server before the delay check.
        await(() -> LoginInfoHolder.loginInfo != null);
        assertEquals(PHONE, LoginInfoHolder.loginInfo.phone);
        assertEquals(MainActivity.class.getName(), afterDelay(splash).getComponent().getClassName());
    }

    @Test
    public void laterRunWithGestureOpensGestureLogin() {
        prefs(false, PHONE, PASSWORD, "0124");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GestureLoginActivity.class.getName(), afterDelay(splash).getComponent().getClassName());
        // With a gesture saved, the splash must not have logged in on its own.
        assertNull(LoginInfoHolder.loginInfo);
    }
}
