/*
 * Tests setting a gesture password by drawing it twice, and gesture login. savedAccount writes
 * phone, password and gesture into ConfigPrefs for the gesture activities to read, and draw turns
 * nine-grid point indexes into a touch sequence on the gesture view. The saved gesture is the
 * drawn indexes joined as digits, as the 01258 check shows.
 */
package com.project.dlcat;

import static com.project.dlcat.LoginJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.login.GestureLoginActivity;
import com.project.dlcat.login.GestureSettingActivity;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.login.NameAuthActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.ConfigPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 手势密码：设置（画两次）与手势登录 */
public class GestureJobsTest extends ServerTestBase {

    /** 在手势view上依次划过九宫格的点（0-8，按行），再抬起 */
    private static void draw(Activity activity, int... points) {
        // Idling lets the view be laid out, so its width and height are set before points are
        // computed.
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((ViewGroup) activity.findViewById(R.id.gesture_content)).getChildAt(0);
        // The grid is taken as a square the size of the shorter edge, centered in the view, with a
        // cell a third of that side.
        float side = Math.min(view.getWidth(), view.getHeight());
        float cell = side / 3;
        // These give the centre of point 0: for a 600 by 900 view, side 600, cell 200, left 100
        // and top 150 + 100 = 250.
        float left = (view.getWidth() - side) / 2 + cell / 2;
        float top = (view.getHeight() - side) / 2 + cell / 2;
        // The loop runs one step past the last point: DOWN on the first, MOVE on each point after
        // it, and UP repeating the last, so 0,1,2,4 gives DOWN 0, MOVE 1, 2, 4, UP 4.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < points.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // p % 3 is the column and p / 3 the row, so point 5 is column 2, row 1; event time is
            // i ms.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, left + cell * (p % 3), top + cell * (p / 3), 0));
        }
    }

    private static void savedAccount(String gesture) {
        ConfigPrefs prefs = ConfigPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("user_phone", PHONE);
        prefs.putString("user_pwd", PASSWORD);
        prefs.putString("gesture_pwd", gesture);
    }

    @Test
    public void setGestureDrawnTwice() {
        // An empty gesture means none is set yet.
        savedAccount("");
        GestureSettingActivity setting = Robolectric.buildActivity(GestureSettingActivity.class).setup().get();
        draw(setting, 0, 1, 2, 5, 8);
        assertEquals("请再次绘制手势密码", ((TextView) setting.findViewById(R.id.tv_geture_tip)).getText().toString());
        draw(setting, 0, 1, 2, 5, 8);
        assertEquals("手势密码设置成功", toast());
        assertEquals("01258", ConfigPrefs.getInstance(setting).getString("gesture_pwd", ""));
        next(setting, NameAuthActivity.class);
    }

    @Test
    public void setGestureMismatchRefused() {
        savedAccount("");
        GestureSettingActivity setting = Robolectric.buildActivity(GestureSettingActivity.class).setup().get();
        draw(setting, 0, 1, 2, 5, 8);
        draw(setting, 6, 7, 8, 5);
        assertEquals("两次绘制不一致，请重新绘制", ((TextView) setting.findViewById(R.id.tv_geture_tip)).getText().toString());
        // A mismatch must leave the stored gesture empty.
        assertEquals("", ConfigPrefs.getInstance(setting).getString("gesture_pwd", ""));
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void gestureLoginRightOpensMain() {
        // The saved 0124 matches the drawing 0, 1, 2, 4 below.
        savedAccount("0124");
        GestureLoginActivity gesture = Robolectric.buildActivity(GestureLoginActivity.class).setup().get();
        draw(gesture, 0, 1, 2, 4);
        await(gesture::isFinishing);
        assertEquals(PHONE, LoginInfoHolder.loginInfo.phone);
        next(gesture, MainActivity.class);
    }

    @Test
    public void gestureLoginFiveWrongBackToPassword() {
        savedAccount("0124");
        GestureLoginActivity gesture = Robolectric.buildActivity(GestureLoginActivity.class).setup().get();
        // Four wrong tries leave one chance; the fifth ends gesture login.
        for (int i = 0; i < 4; i++) {
            draw(gesture, 3, 4, 5);
        }
        assertEquals("手势密码错误，还可以输入1次", ((TextView) gesture.findViewById(R.id.tv_geture_tip)).getText().toString());
        draw(gesture, 3, 4, 5);
        assertEquals("超过最大次数，请重新使用密码登录", toast());
        Intent login = next(gesture, LoginActivity.class);
        assertTrue(login.getBooleanExtra("toMain", false));
        // Login info is cleared, so the password login starts from nothing.
        assertNull(LoginInfoHolder.loginInfo);
    }
}
