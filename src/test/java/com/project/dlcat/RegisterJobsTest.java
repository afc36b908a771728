/*
 * Walks the two-step registration, its input checks, and the forgotten-password reset through the
 * activities, using LoginJobsTest's type, click and next helpers and the stub server. SMS codes
 * are read back from the server. Results are checked both on screen (toasts, finishing, next
 * activity) and in the server's member record.
 */
package com.project.dlcat;

import static com.project.dlcat.LoginJobsTest.click;
import static com.project.dlcat.LoginJobsTest.next;
import static com.project.dlcat.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.login.ForgetPasswordActivity;
import com.project.dlcat.login.GestureSettingActivity;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.login.RegisterStepOneActivity;
import com.project.dlcat.login.RegisterStepTwoActivity;
import com.project.dlcat.login.ResetPasswordActivity;
import com.project.dlcat.utils.ConfigPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** 注册两步、找回密码 */
public class RegisterJobsTest extends ServerTestBase {

    /**
     * A valid 11-digit number starting with 1, used for the account being registered.
     */
    private static final String NEW_PHONE = "13912345678";

    @Test
    public void registerWithInviteThenGestureSetting() {
        RegisterStepOneActivity one = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
        type(one, R.id.et_phone, NEW_PHONE);
        type(one, R.id.et_one_password, "pass123");
        type(one, R.id.et_two_password, "pass123");
        click(one, R.id.btn_next_step);
        Intent step = next(one, RegisterStepTwoActivity.class);

        // Keeps the controller rather than just the activity, since codeButtonBackAfterAMinute
        // takes it.
        ActivityController<RegisterStepTwoActivity> screen = Robolectric.buildActivity(RegisterStepTwoActivity.class, step).setup();
        RegisterStepTwoActivity two = screen.get();
        View getCode = two.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // The code button disables once a code has been requested; waiting for that puts the
        // request before lastSmsCode reads the code.
        await(() -> !getCode.isEnabled());
        codeButtonBackAfterAMinute(screen, getCode);
        type(two, R.id.et_code, server.lastSmsCode(NEW_PHONE));
        // The invite field is hidden until tv_input_invate is clicked, as the next line checks.
        click(two, R.id.tv_input_invate);
        assertEquals(View.VISIBLE, two.findViewById(R.id.invate_content).getVisibility());
        type(two, R.id.et_invate_account, PHONE);
        click(two, R.id.btn_next_step);
        // Step two finishes once registration succeeds; only then are the server and prefs
        // checked.
        await(two::isFinishing);

        assertEquals(NEW_PHONE, LoginInfoHolder.loginInfo.phone);
        // The server stores the typed password and records the invite account as referrer.
        assertEquals("pass123", server.member(NEW_PHONE).password);
        assertEquals(PHONE, server.member(NEW_PHONE).referrer);
        // The new phone is also saved to ConfigPrefs under user_phone.
        assertEquals(NEW_PHONE, ConfigPrefs.getInstance(two).getString("user_phone", ""));
        next(two, GestureSettingActivity.class);
    }

    @Test
    public void registerStepOneChecks() {
        RegisterStepOneActivity one = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
        // Seven digits starting with 2 fails the phone check before any password is read.
        type(one, R.id.et_phone, "2391234");
        click(one, R.id.btn_next_step);
        assertEquals("请输入正确的手机号", toast());
        type(one, R.id.et_phone, NEW_PHONE);
        type(one, R.id.et_one_password, "pass123");
        // pass123 and pass124 differ, so the mismatch toast shows.
        type(one, R.id.et_two_password, "pass124");
        click(one, R.id.btn_next_step);
        assertEquals("两次输入的密码不一致", toast());
        // Both fields set to 123456 match but contain no letters, so the 6-16 letters-and-digits
        // rule rejects them.
        type(one, R.id.et_two_password, "123456");
        type(one, R.id.et_one_password, "123456");
        click(one, R.id.btn_next_step);
        assertEquals("密码为6-16位字母和数字的组合", toast());
        // None of the three failed attempts started step two.
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordReset() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.et_phone, PHONE);
        View getCode = forget.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // Same wait as in registration: the button disabling marks the code request before the
        // code is read.
        await(() -> !getCode.isEnabled());
        type(forget, R.id.et_code, server.lastSmsCode(PHONE));
        click(forget, R.id.btn_finish_set);
        Intent reset = next(forget, ResetPasswordActivity.class);

        ResetPasswordActivity second = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        type(second, R.id.et_first_password, "newpw456");
        // newpw45 drops the last digit, so the two fields disagree.
        type(second, R.id.et_second_password, "newpw45");
        click(second, R.id.btn_finish_set);
        assertEquals("两次输入的密码不一致", toast());
        type(second, R.id.et_second_password, "newpw456");
        click(second, R.id.btn_finish_set);
        // After a matching pair, the reset screen finishes, the server holds the new password, and
        // the login screen is started.
        await(second::isFinishing);
        assertEquals("newpw456", server.member(PHONE).password);
        next(second, LoginActivity.class);
    }
}
