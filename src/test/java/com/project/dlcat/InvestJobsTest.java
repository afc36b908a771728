/*
 * Drives the loan detail, purchase confirmation, red-packet picker and purchase-record screens in
 * Robolectric against the test server, and checks both the UI and the server's ledger. Each test
 * logs in first. It opens a screen with the same Intent extras its caller would send, then waits
 * on a visible condition because every screen loads asynchronously. Screens are chained: the
 * Intent the previous activity recorded is popped and used to build the next activity, so each
 * step depends on the click before it having started something. The static list helper is
 * package-visible so other test classes can reuse it.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.invest.BidsEnsureActivity;
import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.invest.BuyRecordActivity;
import com.project.dlcat.invest.PackageBean;
import com.project.dlcat.invest.SelectEnvelopeActivity;
import com.project.dlcat.main.LoanBean;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import lending.LendingStore;

/** 标详情（估算、购买检查）、确认购买（选红包）、购买记录 */
public class InvestJobsTest extends ServerTestBase {

    /** 像首页、理财列表那样用 loadId 打开标详情，等标加载完 */
    private static BidsInfoActivity openLoan(String id) {
        // The key is spelled "loadId", exactly as the detail screen reads it; any other key leaves
        // the screen with no loan id to fetch.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BidsInfoActivity.class);
        intent.putExtra("loadId", id);
        BidsInfoActivity activity = Robolectric.buildActivity(BidsInfoActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_bids_name);
        // The name view fills only after the server reply is bound, so returning earlier would let
        // callers type into a screen without loan data.
        await(() -> name.length() > 0);
        return activity;
    }

    /** 输入投资金额，点立即购买 */
    private static void buy(BidsInfoActivity activity, String money) {
        ((EditText) activity.findViewById(R.id.et_invest_money)).setText(money);
        // The text is set before the click so the purchase check reads the new amount; an amount
        // that fails a check shows a toast instead of starting the next screen.
        activity.findViewById(R.id.btn_buy).performClick();
    }

    static ListView list(Activity activity) {
        // Unwraps the pull-to-refresh wrapper to reach the inner ListView; callers still wait for
        // a non-null adapter before reading rows.
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
    }

    @Test
    public void loanDetailEstimatesAndChecksAmount() {
        login();
        BidsInfoActivity detail = openLoan("101");
        View root = detail.getWindow().getDecorView();
        // A valid amount passes every check, so this click both fills the estimate and starts the
        // confirm screen.
        buy(detail, "10000");
        // 30天、9%、到期还本付息：10000 * 9% * 30 / 365
        await(() -> "73.97".equals(text(root, R.id.tv_wish_get)));
        // getNextStartedActivity pops the recorded intent, so the assertNull at the end only
        // passes if none of the bad amounts started another screen.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BidsEnsureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10000", next.getStringExtra("inputMoney"));
        assertEquals("101", ((LoanBean) next.getSerializableExtra("loanDetail")).id);

        // 余额85000左右，可投60000以下，起投100
        String[][] mistakes = {{"", "请输入投资金额"}, {".", "请输入投资金额"}, {"90000", "账户余额不足，请充值"},
                {"50", "投资金额低于起投金额"}, {"70000", "投资金额大于可投金额"}};
        // The order of checks shows in the data: 90000 is over both the balance and the 60000
        // limit, yet the reply is the balance message, so balance is checked before the investable
        // amount.
        for (String[] mistake : mistakes) {
            buy(detail, mistake[0]);
            assertEquals(mistake[1], toast());
        }
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void confirmWithRedPacketBuys() {
        login();
        BidsInfoActivity detail = openLoan("101");
        buy(detail, "1000");
        // Building from the recorded intent hands the confirm screen exactly the inputMoney and
        // loanDetail extras the detail screen sent.
        BidsEnsureActivity ensure = Robolectric.buildActivity(BidsEnsureActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ensure.findViewById(R.id.choose_envelope_content).performClick();
        // The picker is opened for a result, so its choice only reaches the confirm screen through
        // receiveResult below, matched on this same request intent.
        ShadowActivity.IntentForResult pick = shadowOf(ensure).getNextStartedActivityForResult();
        SelectEnvelopeActivity select = Robolectric.buildActivity(SelectEnvelopeActivity.class, pick.intent).setup().get();
        ListView packets = list(select);
        // Packets load asynchronously; the adapter stays null until then.
        await(() -> packets.getAdapter() != null);
        // 可用的在前（10元：满1000、30天），分隔线后是不可用的（50元：满5000、90天）
        PackageBean first = (PackageBean) packets.getAdapter().getItem(0);
        assertEquals("10", first.amount);
        // The divider at index 1 means only one packet qualifies for a 1000 buy on this loan.
        assertTrue(((PackageBean) packets.getAdapter().getItem(1)).isDivider);
        // Clicking a usable row finishes the picker and sets its result intent, which is read from
        // the shadow afterwards.
        packets.performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());
        // Delivers the picker's result the way returning to the screen would; this is what fills
        // the packet name.
        shadowOf(ensure).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("10元红包", text(ensure.getWindow().getDecorView(), R.id.tv_package_name));

        // The balance is read before buying so the check below is relative and does not depend on
        // the seeded figure.
        LendingStore.Member me = server.member(PHONE);
        BigDecimal before = me.balance;
        ensure.findViewById(R.id.btn_ensure_buy).performClick();
        // Purchase is asynchronous; the confirm screen finishes only after the server reply
        // arrives.
        await(ensure::isFinishing);
        Intent page = shadowOf(ensure).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(WebViewActivity.URL_KEY).endsWith("isAutoClose=1"));
        // 扣1000，红包返10
        assertEquals(before.subtract(new BigDecimal("990")), me.balance);
        LendingStore.Loan loan = server.loan("101");
        // Worked: 60000 open − 1000 = 59000.00; BigDecimal.equals also compares scale, so the two
        // decimal places must match.
        assertEquals(new BigDecimal("59000.00"), loan.remaining);
        // The newest tender is the last one in the list.
        LendingStore.Tender tender = loan.tenders.get(loan.tenders.size() - 1);
        assertSame(me, tender.member);
        // Ties the packet the user picked, by bounty_id, to the packet recorded on the tender.
        assertEquals(first.bounty_id, tender.packet.id);
    }

    @Test
    public void buyRecordsOfLoan() {
        login();
        BidsInfoActivity detail = openLoan("102");
        detail.findViewById(R.id.buy_record_content).performClick();
        // Building from the popped intent carries over whatever loan id the detail screen passed.
        BuyRecordActivity records = Robolectric.buildActivity(BuyRecordActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView rows = list(records);
        await(() -> rows.getAdapter() != null);
        // 其他人三笔，最新的是种子会员的5000
        assertEquals(4, rows.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so its text can be read
        // without laying out the list.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("138****0000投资成功", text(row, R.id.tv_name));
        assertEquals("5000.00元", text(row, R.id.tv_money));
    }

    /** 成功状态但没有data的应答：标详情、购买记录、确认购买都不崩溃 */
    @Test
    public void repliesWithoutData() {
        login();
        // rawReplies overrides the server's answer for this path; the reply has a description but
        // no data field.
        server.rawReplies.put("/phone/tender/investData", "{\"description\":\"\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BidsInfoActivity.class);
        intent.putExtra("loadId", "101");
        BidsInfoActivity detail = Robolectric.buildActivity(BidsInfoActivity.class, intent).setup().get();
        View progress = detail.findViewById(R.id.base_progress);
        // The test waits on the progress view, not the name, because with no data the name never
        // fills.
        await(() -> progress.getVisibility() == View.GONE);
        ((EditText) detail.findViewById(R.id.et_invest_money)).setText("100");
        // With no loan data the estimate stays 0.00 whatever the amount.
        assertEquals("0.00", text(detail, R.id.tv_wish_get));
        // Switching to the lower panel must load no URL when the loan data is absent.
        detail.onScrollerListener(1);
        assertNull(shadowOf((WebView) detail.findViewById(R.id.webview_detail)).getLastLoadedUrl());

        server.rawReplies.put("/phone/tender/tenderList", "{\"description\":\"\"}");
        // The same intent is reused with a new target class, and extras from earlier steps stay on
        // it.
        intent.setClass(RuntimeEnvironment.getApplication(), BuyRecordActivity.class);
        intent.putExtra("loanId", "101");
        BuyRecordActivity records = Robolectric.buildActivity(BuyRecordActivity.class, intent).setup().get();
        View empty = records.findViewById(R.id.empty_content);
        // A reply without rows must end in the empty view, not a crash.
        await(() -> empty.getVisibility() == View.VISIBLE);

        // The purchase reply carries only a description; the test expects the screen's own generic
        // message, not that text.
        server.rawReplies.put("/phone/trust/createHostingCollectTrade", "{\"description\":\"标已满\"}");
        // A LoanBean holding only an id is enough for the confirm screen to start and send the
        // purchase.
        LoanBean loan = new LoanBean();
        loan.id = "101";
        intent.setClass(RuntimeEnvironment.getApplication(), BidsEnsureActivity.class);
        intent.putExtra("inputMoney", "1000");
        intent.putExtra("loanDetail", loan);
        BidsEnsureActivity ensure = Robolectric.buildActivity(BidsEnsureActivity.class, intent).setup().get();
        ensure.findViewById(R.id.btn_ensure_buy).performClick();
        // The toast appears only after the asynchronous reply is handled.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("购买发生错误，请重试", toast());
    }
}
