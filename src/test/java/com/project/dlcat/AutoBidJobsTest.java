/*
 * Tests of the auto-bid pages: the agreement and withhold authority flow, the on/off switch, and
 * checking and saving bid conditions. Each test first sets fields on the server's
 * LendingStore.Member (withhold, auto, autoConfig) to choose the state the page starts in;
 * accountInfo then logs in and fetches memberCenter so open can pass an accountInfo extra to
 * AutoBidsActivity. Results are checked both on screen and on the member record, since the pages
 * save through the server.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.project.dlcat.base.ResponseUtils;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.main.AccountInfoBean;
import com.project.dlcat.personal.AutoBidsActivity;
import com.project.dlcat.personal.AutoBidsSettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lending.LendingStore;

/** 自动投标：协议、委托扣款、开关、投标条件设置 */
public class AutoBidJobsTest extends ServerTestBase {

    /** 登录后取账户信息，同“我的”页传给各页面的 accountInfo */
    private static AccountInfoBean accountInfo() {
        login();
        // A one-slot array lets the anonymous callback hand back its result, since captured locals
        // must be effectively final.
        final AccountInfoBean[] info = new AccountInfoBean[1];
        HttpClient.getInstance().request(RuntimeEnvironment.getApplication(), "http://x/phone/member/memberCenter",
                new RequestParams(), new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        info[0] = (AccountInfoBean) ResponseUtils.parseData(data, AccountInfoBean.class);
                    }

                    @Override
                    public void onFailure(int code, Throwable error, JSONObject failData) {
                        // A failed request ends the test with its code instead of leaving await to
                        // wait for a value that never comes.
                        throw new AssertionError("memberCenter failed " + code);
                    }
                });
        // Waits until onSuccess has filled the slot.
        await(() -> info[0] != null);
        return info[0];
    }

    private static AutoBidsActivity open(AccountInfoBean info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoBidsActivity.class);
        intent.putExtra("accountInfo", info);
        return Robolectric.buildActivity(AutoBidsActivity.class, intent).setup().get();
    }

    @Test
    public void agreeProtocolThenWithholdAuthority() {
        // The member record is changed before accountInfo runs, so the fetched bean and the page
        // both see these values.
        LendingStore.Member m = server.member(PHONE);
        m.withhold = false;
        m.auto = -1;
        AccountInfoBean info = accountInfo();
        AutoBidsActivity a = open(info);
        // 未开通委托扣款：先看协议和提示框
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.btn_read).performClick();
        assertFalse(tips.isShowing());
        // The agree button stays disabled until the checkbox below is ticked.
        assertFalse(a.findViewById(R.id.btn_agree_protocol).isEnabled());
        a.findViewById(R.id.checkbox).performClick();
        a.findViewById(R.id.btn_agree_protocol).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.setting_content).getVisibility());
        // Confirming the dialog sends the withhold request; the web page is started only after it
        // is handled, hence the wait.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(WebViewActivity.URL_KEY).contains("op=withhold"));
        // The server flag confirms the request reached the member record.
        assertTrue(m.withhold);

        // 未实名的会员同意协议时被拦下
        info.is_realname = 0;
        AutoBidsActivity b = open(info);
        b.findViewById(R.id.checkbox).performClick();
        b.findViewById(R.id.btn_agree_protocol).performClick();
        assertEquals("请先实名认证", toast());

        // 已开通委托扣款但从未开启自动投标：协议照样加载
        info.is_withhold_authoity = 1;
        AutoBidsActivity c = open(info);
        WebView agreement = c.findViewById(R.id.agreement_webview);
        // The WebView shadow records the last URL the page loaded.
        assertTrue(shadowOf(agreement).getLastLoadedUrl().contains("/agreement/tender_agreement.html"));
    }

    @Test
    public void switchOnAndOff() {
        LendingStore.Member m = server.member(PHONE);
        m.withhold = true;
        m.auto = 0;
        // autoConfig 0 leaves no saved conditions, so turning the switch on must first lead to the
        // settings page.
        m.autoConfig = 0;
        // 尚未设置条件：打开开关转到设置页，开关复原；保存后本页重新加载
        AutoBidsActivity a = open(accountInfo());
        CheckBox onOff = a.findViewById(R.id.status_change);
        // tv_ranking gaining text shows the page's data has loaded before the switch is touched.
        await(() -> ((TextView) a.findViewById(R.id.tv_ranking)).length() > 0);
        onOff.performClick();
        // The switch is set back off because the page went to settings instead of enabling.
        assertFalse(onOff.isChecked());
        Intent intent = shadowOf(a).getNextStartedActivity();
        AutoBidsSettingActivity s = Robolectric.buildActivity(AutoBidsSettingActivity.class, intent).setup().get();
        ((EditText) s.findViewById(R.id.et_bids_money)).setText("1000");
        ((EditText) s.findViewById(R.id.et_save_money)).setText("100");
        s.findViewById(R.id.cb_first_type).performClick();
        s.findViewById(R.id.btn_save).performClick();
        await(s::isFinishing);
        // The settings page's result code is handed back to the first page, which makes it reload
        // and show the saved condition.
        shadowOf(a).receiveResult(intent, shadowOf(s).getResultCode(), null);
        TextView condition = a.findViewById(R.id.auto_bids_info);
        await(() -> condition.length() > 0);
        // cb_first_type picked above is shown as the short-term condition text.
        assertEquals("短期项目1-3个月（年利率6%-9%）", condition.getText().toString());
        onOff.performClick();
        // Each toggle is checked on the server record, which changes only after the request is
        // handled.
        await(() -> m.auto == 1);
        onOff.performClick();
        await(() -> m.auto == 0);
        assertFalse(onOff.isChecked());
    }

    @Test
    public void settingsCheckedAndSaved() {
        LendingStore.Member m = server.member(PHONE);
        m.withhold = true;
        m.auto = 0;
        AutoBidsActivity a = open(accountInfo());
        a.findViewById(R.id.set_auto_bids_content).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        AutoBidsSettingActivity s = Robolectric.buildActivity(AutoBidsSettingActivity.class, intent).setup().get();
        // The available balance is shown with two decimals.
        assertEquals("100000.00", ((TextView) s.findViewById(R.id.tv_money)).getText().toString());
        EditText bids = s.findViewById(R.id.et_bids_money);
        EditText keep = s.findViewById(R.id.et_save_money);
        // Each row is single bid, kept amount and expected toast, and the checks run in this
        // order: 15 fails the multiple-of-ten rule since 15 % 10 is 5; a lone dot counts as no
        // kept amount; 200000 alone exceeds the 100000.00 balance; 60000 + 50000 = 110000 exceeds
        // it though each fits; the last row passes every amount check but has no type chosen.
        String[][] cases = {{"", "", "请输入单笔投资金额"}, {"15", "", "单笔投资金额必须为10的整数倍"},
                {"100", "", "请输入账户保留金额"}, {"100", ".", "请输入账户保留金额"}, {"200000", "0", "单笔投资金额大于可用余额"},
                {"60000", "50000", "单笔投资金额和账户保留金额大于可用余额"}, {"1000", "100", "请选择自动投资内容"}};
        // Both fields are set on each row, so no value carries over from the previous case.
        for (String[] c : cases) {
            bids.setText(c[0]);
            keep.setText(c[1]);
            s.findViewById(R.id.btn_save).performClick();
            assertEquals(c[2], toast());
        }
        // 三项单选：后选的取消先选的
        s.findViewById(R.id.cb_first_type).performClick();
        s.findViewById(R.id.cb_third_type).performClick();
        assertFalse(((CheckBox) s.findViewById(R.id.cb_first_type)).isChecked());
        s.findViewById(R.id.btn_save).performClick();
        await(s::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // The third type is saved on the server as 3.
        assertEquals(3, m.autoConfig);
        // Amounts are stored with two decimals, so 1000 becomes 1000.00 and 100 becomes 100.00.
        assertEquals("1000.00", m.autoAmount);
        assertEquals("100.00", m.autoKeep);
    }
}
