/*
 * Robolectric tests for recharge, withdrawal and the bank limit list, run against the test server
 * from ServerTestBase after login(). fromMine opens the Mine tab, waits for account info and
 * returns the Intent that a Mine entry starts, so each money page is built with the same
 * accountInfo extra the app passes. assertRedirected then checks that a submit closes the page and
 * opens a WebViewActivity whose URL ends in isAutoClose=1. Balances are read from
 * server.member(PHONE) before and after each submit to confirm the server-side effect.
 */
package com.project.dlcat;

import static com.project.dlcat.InvestJobsTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.invest.LimitListActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.main.MineFragment;
import com.project.dlcat.personal.RechargeActivity;
import com.project.dlcat.personal.WithdrawActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** 充值、提现（5万上限）、银行限额列表（展示） */
public class AccountMoneyJobsTest extends ServerTestBase {

    /** 打开首页的“我的”tab，等账户信息加载后点其中一项，返回它启动的intent（带accountInfo） */
    static Intent fromMine(MainActivity main, int entry) {
        // Clearing the static field first makes the await below wait for a fresh load in this
        // activity, not pass at once on a value left by an earlier test.
        MineFragment.mAccountInfo = null;
        ((RadioGroup) main.findViewById(R.id.base_tab_bottom)).getChildAt(3).performClick();
        await(() -> MineFragment.mAccountInfo != null);
        main.getFragment(3).getView().findViewById(entry).performClick();
        // getNextStartedActivity also takes the intent off the shadow's queue, so a later call
        // sees only activities started after this one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.hasExtra("accountInfo"));
        return intent;
    }

    /**
     * Builds a fresh, fully set-up MainActivity for callers that don't need to keep it.
     */
    static Intent fromMine(int entry) {
        return fromMine(Robolectric.buildActivity(MainActivity.class).setup().get(), entry);
    }

    /** 页面关闭并打开托管的跳转页 */
    static void assertRedirected(Activity activity) {
        // Polls until the page finishes, because it closes only after its submit has been handled,
        // not on the click itself.
        await(activity::isFinishing);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(WebViewActivity.URL_KEY).endsWith("isAutoClose=1"));
    }

    @Test
    public void rechargeRaisesBalance() {
        login();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, fromMine(R.id.tv_recharge))
                .setup().get();
        EditText money = recharge.findViewById(R.id.et_input_money);
        // A lone dot is no usable amount, so the page must answer with the empty-amount toast
        // instead of submitting.
        money.setText(".");
        recharge.findViewById(R.id.btn_next_step).performClick();
        assertEquals("请输入充值金额", toast());

        // The balance is read after the refused attempt, so only the 2000 submit below is
        // measured.
        BigDecimal before = server.member(PHONE).balance;
        money.setText("2000");
        recharge.findViewById(R.id.btn_next_step).performClick();
        assertRedirected(recharge);
        // BigDecimal.add keeps the larger scale and equals compares scale too, so for example
        // 100000.00 plus 2000 must come back as 102000.00.
        assertEquals(before.add(new BigDecimal("2000")), server.member(PHONE).balance);
    }

    @Test
    public void withdrawCappedAt50000() {
        login();
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, fromMine(R.id.tv_withdraw))
                .setup().get();
        EditText amount = withdraw.findViewById(R.id.et_withdraw_money);
        // The first submit is made with the field still empty.
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("请输入提现金额", toast());
        // Typing 60000 is clipped to 50000 by the field itself, before any submit.
        amount.setText("60000");
        assertEquals("50000", amount.getText().toString());

        // 全部提现：余额超过5万时提示限额，确定后填入50000
        amount.setText("");
        withdraw.findViewById(R.id.tv_all_withdraw).performClick();
        // button1 is the dialog's positive button, which confirms the limit notice.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("50000", amount.getText().toString());
        BigDecimal before = server.member(PHONE).balance;
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        assertRedirected(withdraw);
        assertEquals(before.subtract(new BigDecimal("50000")), server.member(PHONE).balance);
    }

    @Test
    public void limitListForDisplay() {
        login();
        // 标详情的“充值”不带accountInfo打开充值页
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // The title bar's right text opens the bank limit list; its intent is taken from the
        // shadow below.
        recharge.findViewById(R.id.right_text).performClick();
        LimitListActivity limits = Robolectric.buildActivity(LimitListActivity.class,
                shadowOf(recharge).getNextStartedActivity()).setup().get();
        ListView banks = list(limits);
        assertEquals(1, banks.getFooterViewsCount());
        // The adapter count includes the single footer, so 17 entries mean 16 banks.
        assertEquals(16, banks.getAdapter().getCount() - 1);
        // A null convertView makes the adapter inflate a fresh row for position 0.
        View row = banks.getAdapter().getView(0, null, banks);
        assertEquals("交通银行", text(row, R.id.limit_name));
        assertEquals("单笔5万元，单日5万元", text(row, R.id.limit_money));
        // 展示模式：点选不返回
        banks.performItemClick(row, 0, 0);
        assertFalse(limits.isFinishing());
    }
}
