/*
 * Tests of binding a bank card, turning on quick pay for a seeded card, and setting the pay
 * password through the hosted page. choose and check drive the sub-pages the bind page opens, the
 * picker lists and the SMS verification page, by building each from the intent the caller started
 * and, for pickers, handing its result back with receiveResult. myCards waits for the card list to
 * match the server record, and assertPayPasswordPage checks both the hosted page URL and the
 * server flag that page sets.
 */
package com.project.dlcat;

import static com.project.dlcat.LoginJobsTest.click;
import static com.project.dlcat.LoginJobsTest.next;
import static com.project.dlcat.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.invest.LimitListActivity;
import com.project.dlcat.login.BindCardCheckActivity;
import com.project.dlcat.login.RegisterBindCardActivity;
import com.project.dlcat.login.SinaPayActivity;
import com.project.dlcat.personal.MyBankCardActivity;
import com.project.dlcat.personal.SafetySettingActivity;
import com.project.dlcat.utils.area.AreaSelectActivity;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import lending.LendingStore;

/** 绑定银行卡、开通快捷支付、通过托管设置支付密码 */
public class CardJobsTest extends ServerTestBase {

    /** 打开选择页（银行或省市），依次点第几项，再把它返回的结果交回绑卡页 */
    private static void choose(Activity bind, int entry, Class<? extends Activity> picker, int... positions) {
        // next returns the intent the click started toward the picker, and the picker is built
        // from that intent so it sees the same extras.
        click(bind, entry);
        Intent request = next(bind, picker);
        Activity pick = Robolectric.buildActivity(picker, request).setup().get();
        for (int position : positions) {
            // The looper is idled before each pick so the rows of the current level, such as the
            // cities after a province, are in place.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) ((PullToRefreshListView) pick.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
            // getChildAt(position) takes the visible child, which matches the adapter position
            // only while the list shows from its top.
            list.performItemClick(list.getChildAt(position), position, position);
        }
        // The last pick must finish the picker, or there would be no result to return.
        assertTrue(pick.isFinishing());
        // The picker's result code and data go back to the bind page as the framework would
        // deliver them.
        shadowOf(bind).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
    }

    /** 绑卡验证页：填手机号、取验证码、填入并确认 */
    private static void check(Intent intent, String phone) {
        ActivityController<BindCardCheckActivity> screen = Robolectric.buildActivity(BindCardCheckActivity.class, intent).setup();
        BindCardCheckActivity check = screen.get();
        type(check, R.id.et_phone, phone);
        View getCode = check.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // The code button is disabled while its countdown runs, which shows the request went out.
        await(() -> !getCode.isEnabled());
        codeButtonBackAfterAMinute(screen, getCode);
        // server.lastSmsCode gives the code the server sent to this phone.
        type(check, R.id.et_code, server.lastSmsCode(phone));
        click(check, R.id.btn_finish);
        await(check::isFinishing);
        // RESULT_OK is what lets the caller go on to the next step.
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    /** 我的银行卡：等服务器上的卡都列出来 */
    private static ViewGroup myCards() {
        MyBankCardActivity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) cards.findViewById(R.id.top_content);
        // The row count is compared with the server's card list, so it follows any card an earlier
        // step added.
        await(() -> rows.getChildCount() == server.member(PHONE).cards.size());
        return rows;
    }

    @Test
    public void bindCardThenListed() {
        login();
        RegisterBindCardActivity bind = Robolectric.buildActivity(RegisterBindCardActivity.class).setup().get();
        click(bind, R.id.btn_next_step);
        // Submitting the empty form must be refused before any picker is used.
        assertEquals("信息不完整", toast());
        choose(bind, R.id.select_bank_content, LimitListActivity.class, 1);
        // Index 2 at the first level and 1 at the second pick 河北省 and then 唐山市.
        choose(bind, R.id.card_province_content, AreaSelectActivity.class, 2, 1);
        assertEquals("工商银行", text(bind, R.id.tv_bank_name));
        assertEquals("河北省", text(bind, R.id.tv_province));
        assertEquals("唐山市", text(bind, R.id.tv_city));
        // The city entry walks the same two levels, ending on 石家庄市 while the province stays 河北省.
        choose(bind, R.id.card_city_content, AreaSelectActivity.class, 2, 0);
        assertEquals("石家庄市", text(bind, R.id.tv_city));
        type(bind, R.id.et_card_number, "6222020200112233");
        click(bind, R.id.btn_next_step);
        Intent intent = next(bind, BindCardCheckActivity.class);

        check(intent, "13811112222");
        assertEquals("银行卡绑定成功", toast());
        List<LendingStore.Card> cards = server.member(PHONE).cards;
        // The newly bound card is the last one in the server's list.
        LendingStore.Card card = cards.get(cards.size() - 1);
        assertEquals("ICBC", card.bankCode);
        assertEquals("6222020200112233", card.account);
        // 验证通过后继续设置支付密码
        shadowOf(bind).receiveResult(intent, Activity.RESULT_OK, null);
        next(bind, SinaPayActivity.class);
        ViewGroup rows = myCards();
        View row = rows.getChildAt(rows.getChildCount() - 1);
        // Only the first and last four digits are kept: 6222020200112233 shows as 6222 **** ****
        // 2233.
        assertEquals("6222 **** **** 2233", ((TextView) row.findViewById(R.id.tv_card_number)).getText().toString());
    }

    @Test
    public void quickPayTagOpensTrustCheck() {
        login();
        // 种子的第二张卡（招商银行）未开通快捷支付
        View tag = myCards().getChildAt(1).findViewById(R.id.tv_quick_pay);
        assertEquals(View.VISIBLE, tag.getVisibility());
        tag.performClick();
        // The tag's context is the activity that owns the row, whose started intents are checked.
        Intent intent = next((Activity) tag.getContext(), BindCardCheckActivity.class);
        // isFrom 1 marks the quick-pay path; getIntExtra gives 0 when the extra is missing.
        assertEquals(1, intent.getIntExtra("isFrom", 0));
        check(intent, PHONE);
        assertEquals("快捷支付开通成功", toast());
        // Index 1 on the server is the same card whose row was clicked.
        assertTrue(server.member(PHONE).cards.get(1).quickpay);
    }

    /** 支付密码的托管页打开：server的redirect_url */
    private static void assertPayPasswordPage(Activity activity) {
        Intent web = next(activity, WebViewActivity.class);
        assertTrue(web.getStringExtra(WebViewActivity.URL_KEY).endsWith("/trust/done?op=setPayPassword&isAutoClose=1"));
        assertTrue(server.member(PHONE).payPassword);
    }

    @Test
    public void sinaPaySetsPayPassword() {
        login();
        server.member(PHONE).payPassword = false;
        SinaPayActivity sina = Robolectric.buildActivity(SinaPayActivity.class).setup().get();
        click(sina, R.id.btn_sina_pay_register);
        // The web page is started only after the page's request is handled, so the test waits for
        // it.
        await(() -> shadowOf(sina).peekNextStartedActivity() != null);
        assertPayPasswordPage(sina);
        // After the hosted page, the SinaPay page goes on to card binding.
        next(sina, RegisterBindCardActivity.class);
    }

    @Test
    public void safetyPayPasswordRow() {
        login();
        server.member(PHONE).payPassword = false;
        SafetySettingActivity safety = Robolectric.buildActivity(SafetySettingActivity.class).setup().get();
        // The row reading 未创建 shows the page has loaded the cleared payPassword flag.
        await(() -> "未创建".equals(text(safety, R.id.tv_exchange_password_state)));
        click(safety, R.id.pay_pwd_content);
        await(() -> shadowOf(safety).peekNextStartedActivity() != null);
        assertPayPasswordPage(safety);
    }
}
