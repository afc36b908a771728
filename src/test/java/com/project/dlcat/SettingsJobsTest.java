/*
 * Drives the settings-area screens against the local server, logging in first where a screen needs
 * it. Each test fills inputs and clicks submit, checking the validation toast for each bad input.
 * It then waits for the activity to finish and checks the toast and the record the server kept.
 * Helpers from PersonalJobsTest turn a click into the started intent. Server state that later
 * tests rely on, such as the member's password, is put back at the end of the test that changed
 * it.
 */
package com.project.dlcat;

import static com.project.dlcat.PersonalJobsTest.click;
import static com.project.dlcat.PersonalJobsTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.personal.AboutUsActivity;
import com.project.dlcat.personal.AdviceActivity;
import com.project.dlcat.personal.BindEmailActivity;
import com.project.dlcat.personal.BorrowActivity;
import com.project.dlcat.personal.MotifyExchangePasswordActivity;
import com.project.dlcat.personal.MotifyLoginPasswordActivity;
import com.project.dlcat.personal.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** 绑定邮箱、修改密码、借款申请、意见反馈、设置 */
public class SettingsJobsTest extends ServerTestBase {

    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs the activity through create, start and resume and makes it visible, so views
        // and click listeners are ready.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** 依次填写各输入框 */
    private static void type(Activity activity, int[] ids, String... values) {
        // ids and values are paired by index. Fewer values than ids throws
        // ArrayIndexOutOfBoundsException, and extra values are ignored.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
    }

    @Test
    public void bindEmail() {
        login();
        ActivityController<BindEmailActivity> screen = Robolectric.buildActivity(BindEmailActivity.class).setup();
        BindEmailActivity b = screen.get();
        String email = "zhangsan@example.com";
        // The toast is asserted right after the click with no await, so this address check has to
        // happen synchronously inside the click.
        type(b, new int[]{R.id.et_email}, "zhangsan@");
        b.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请输入正确邮箱", toast());
        type(b, new int[]{R.id.et_email}, email);
        b.findViewById(R.id.tv_get_code).performClick();
        // The text reaches the 59-second form only after the send-code request returned and the
        // countdown began, so this waits for both.
        await(() -> text(b, R.id.tv_get_code).equals("59秒后重新获取"));
        codeButtonBackAfterAMinute(screen, b.findViewById(R.id.tv_get_code));
        b.findViewById(R.id.btn_finish).performClick();
        assertEquals("请输入验证码", toast());
        // The code comes from what the server recorded for this address, so the test needs no
        // fixed code. The earlier empty-code click shows the code field is checked before any
        // request.
        type(b, new int[]{R.id.et_code}, server.lastEmailCode(email));
        b.findViewById(R.id.btn_finish).performClick();
        await(b::isFinishing);
        assertEquals("邮箱绑定成功", toast());
        assertEquals(email, server.member(PHONE).email);
    }

    @Test
    public void changeLoginPassword() {
        login();
        MotifyLoginPasswordActivity m = open(MotifyLoginPasswordActivity.class);
        int[] ids = {R.id.et_last_password, R.id.et_first_password, R.id.et_second_password};
        // A three-character new password fails the format check. The mismatch and success cases
        // that follow reuse the same old password.
        type(m, ids, PASSWORD, "abc", "abc");
        m.findViewById(R.id.btn_motify_login_password).performClick();
        assertEquals("密码格式不正确", toast());
        type(m, ids, PASSWORD, "abc456", "abc789");
        m.findViewById(R.id.btn_motify_login_password).performClick();
        assertEquals("两次输入的新密码不正确", toast());
        type(m, ids, PASSWORD, "abc456", "abc456");
        m.findViewById(R.id.btn_motify_login_password).performClick();
        await(m::isFinishing);
        assertEquals("登录密码修改成功", toast());
        assertEquals("abc456", server.member(PHONE).password);
        // Restores the seed password on the server's record. The server lives for the whole class,
        // and login in later tests posts the original password.
        server.member(PHONE).password = PASSWORD;
    }

    @Test
    public void payPasswordPages() {
        login();
        MotifyExchangePasswordActivity e = open(MotifyExchangePasswordActivity.class);
        Intent modify = click(e, R.id.motify_password_content);
        // Both entries open a web page, and only the operation named in the URL passed under
        // URL_KEY is checked.
        assertTrue(modify.getStringExtra(WebViewActivity.URL_KEY).contains("op=modifyPayPassword"));
        Intent find = click(e, R.id.get_back_password_content);
        assertTrue(find.getStringExtra(WebViewActivity.URL_KEY).contains("op=findPayPassword"));
    }

    @Test
    public void borrowApplication() {
        // Runs without login; the server's borrow route reads only form fields and never the login
        // token.
        BorrowActivity b = open(BorrowActivity.class);
        int[] ids = {R.id.et_money, R.id.et_name, R.id.et_phone, R.id.et_day};
        b.findViewById(R.id.btn_submit_apply).performClick();
        assertEquals("请填写完整信息后提交", toast());
        // The ten-digit phone must be refused. The car-loan radio button picked here stays
        // selected for the next submit, which is why the stored application records that loan
        // type.
        type(b, ids, "50000", "李四", "1390000111", "6");
        b.findViewById(R.id.rb_borrow_car).performClick();
        b.findViewById(R.id.btn_submit_apply).performClick();
        assertEquals("手机号码不正确", toast());
        type(b, ids, "50000", "李四", "13900001111", "6");
        b.findViewById(R.id.btn_submit_apply).performClick();
        await(b::isFinishing);
        assertEquals("借款申请已提交，我们会尽快与您联系", toast());
        Map<String, String> apply = server.borrowApplications().get(0);
        // This compares toString of the map the server stored, so the check depends on that map's
        // iteration order.
        assertEquals("{amount=50000, member_name=李四, phone=13900001111, period=6, name=车贷}", apply.toString());
    }

    @Test
    public void advice() {
        AdviceActivity a = open(AdviceActivity.class);
        // Whitespace-only feedback must count as empty.
        type(a, new int[]{R.id.et_advice}, "   ");
        a.findViewById(R.id.btn_submit_advice).performClick();
        assertEquals("请输入您的反馈意见", toast());
        type(a, new int[]{R.id.et_advice}, "希望多一些短期标");
        a.findViewById(R.id.btn_submit_advice).performClick();
        await(a::isFinishing);
        assertEquals("感谢您的反馈", toast());
        assertEquals("[希望多一些短期标]", server.advices().toString());
    }

    @Test
    public void settingEntries() {
        SettingActivity s = open(SettingActivity.class);
        s.findViewById(R.id.service_phone_content).performClick();
        // android.R.id.button1 is the dialog's positive button. Clicking it must start an
        // ACTION_DIAL intent, which opens the dialer rather than placing the call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否拨打客服热线？\n服务时间：9:00-17:30", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.findViewById(android.R.id.button1).performClick();
        Intent dial = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        // 评分：没有应用市场时提示，有时打开本应用的详情页
        s.findViewById(R.id.assess_content).performClick();
        assertEquals("未安装应用市场", toast());
        // Registering a resolver for this exact intent in the shadow package manager lets the
        // second click find a store. The first click above ran with none registered.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.project.dlcat"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.market";
        store.activityInfo.name = "Market";
        shadowOf(s.getPackageManager()).addResolveInfoForIntent(market, store);
        assertEquals(market.getData(), click(s, R.id.assess_content).getData());

        assertEquals(AboutUsActivity.class.getName(), target(click(s, R.id.about_content)));
        assertEquals(AdviceActivity.class.getName(), target(click(s, R.id.help_content)));
        assertEquals(BorrowActivity.class.getName(), target(click(s, R.id.borrow_content)));
    }
}
