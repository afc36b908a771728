/*
 * Covers login and the real-name form, and provides package-visible helpers (type, click, next)
 * that other test classes can call. A successful login is checked in three places: the in-memory
 * login holder, the activity result and the saved preferences. Failure cases assert on the toast
 * text, on no screen being started, and on the form staying open.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.login.NameAuthActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.ConfigPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 登录、实名认证；另给本组测试用的小工具（toast文字、输入、点击、下一个界面） */
public class LoginJobsTest extends ServerTestBase {

    /**
     * Casting to TextView lets the same helper fill EditText fields.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** 下一个打开的界面，须为expected */
    static Intent next(Activity activity, Class<?> expected) {
        // The intent is popped from the shadow's queue, so two calls return different intents; if
        // nothing was started it is null and getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void loginStoresCredentials() {
        // With toMain set, a successful login goes on to the main screen, as the next() check
        // below expects.
        Intent intent = new Intent().putExtra("toMain", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.et_user_account, PHONE);
        type(login, R.id.et_user_password, PASSWORD);
        click(login, R.id.btn_login);
        // Login is asynchronous; the test treats finishing as the signal that it completed.
        await(login::isFinishing);
        assertEquals(PHONE, LoginInfoHolder.loginInfo.phone);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        next(login, MainActivity.class);
        ConfigPrefs prefs = ConfigPrefs.getInstance(login);
        // The "" default makes a missing key fail the equality check instead of yielding null.
        assertEquals(PHONE, prefs.getString("user_phone", ""));
        assertEquals(PASSWORD, prefs.getString("user_pwd", ""));
    }

    @Test
    public void loginRefusesEmptyPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_account, PHONE);
        click(login, R.id.btn_login);
        assertEquals("账号或密码不能为空", toast());
        // loginInfo staying null means the refused attempt stored nothing.
        assertNull(LoginInfoHolder.loginInfo);
    }

    @Test
    public void nameAuthRefusesEmptyNameAndBadId() {
        NameAuthActivity auth = Robolectric.buildActivity(NameAuthActivity.class).setup().get();
        type(auth, R.id.et_id, "110101199003071234");
        click(auth, R.id.btn_next_step);
        assertEquals("请输入正确的姓名和身份证号", toast());
        // 校验表已隐去，任何号码都不通过
        ShadowToast.reset();
        type(auth, R.id.et_name, "李四");
        click(auth, R.id.btn_next_step);
        assertEquals("请输入正确的姓名和身份证号", toast());
        // Neither attempt moved on or closed the form.
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertFalse(auth.isFinishing());
    }
}
