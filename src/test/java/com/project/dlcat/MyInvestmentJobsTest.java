/*
 * Checks the user's investment list, one investment's detail with its repayment plan and contract
 * link, and the four tabs of the finance flow. The detail screen is built from the intent the list
 * recorded. The same intent is reused later to rebuild the detail against a stripped server reply.
 * The flow test clicks the tabs in order and, per tab, waits either for an exact row count or for
 * the empty view.
 */
package com.project.dlcat;

import static com.project.dlcat.InvestJobsTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.personal.FinaceFlowActivity;
import com.project.dlcat.personal.InvestDetailActivity;
import com.project.dlcat.personal.MyInvestmentActivity;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 我的投资、投资详情与回款计划、电子合同；资金流水四个tab */
public class MyInvestmentJobsTest extends ServerTestBase {

    @Test
    public void myInvestmentsDetailAndContract() {
        login();
        MyInvestmentActivity mine = Robolectric.buildActivity(MyInvestmentActivity.class).setup().get();
        ListView rows = list(mine);
        // The user holds two tenders; the list is filled asynchronously.
        await(() -> rows.getAdapter().getCount() == 2);
        // 最新的在前：标104投资10000
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("房抵宝·12个月 第3期", text(row, R.id.tv_name));
        assertEquals("10000.00元", text(row, R.id.tv_invest_money));
        rows.performItemClick(row, 0, 0);
        Intent toDetail = shadowOf(mine).getNextStartedActivity();
        // The tender id is kept to check that the contract URL ends with it.
        String id = toDetail.getStringExtra("id");

        InvestDetailActivity detail = Robolectric.buildActivity(InvestDetailActivity.class, toDetail).setup().get();
        View root = detail.getWindow().getDecorView();
        // The detail loads asynchronously, so the wait lasts until the name is filled.
        await(() -> text(root, R.id.tv_name).length() > 0);
        assertEquals("10000.00元", text(root, R.id.tv_money));
        assertEquals("未使用红包", text(root, R.id.tv_package_name));
        // 12.5%按月付息12期，末期还本
        LinearLayout plan = detail.findViewById(R.id.plan_content);
        assertEquals(12, plan.getChildCount());
        // Worked: 10000 × 12.5% / 12 = 104.17 interest in the last month, plus 10000 principal =
        // 10104.17.
        assertEquals("本息10104.17元", text(plan.getChildAt(11), R.id.tv_money));

        detail.findViewById(R.id.tv_electric_agreement).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra(WebViewActivity.URL_KEY);
        assertTrue(url.contains("/agreement/electronic_contract.html?"));
        // endsWith pins tender_id as the URL's last parameter.
        assertTrue(url.endsWith("tender_id=" + id));

        // 应答里没有回款计划和红包：计划栏隐藏，显示未使用红包
        server.rawReplies.put("/phone/tender/tenderInfo", "{\"data\":{\"loan_info\":{\"name\":\"房抵宝\"}}}");
        // Reusing toDetail keeps the same tender id.
        InvestDetailActivity bare = Robolectric.buildActivity(InvestDetailActivity.class, toDetail).setup().get();
        await(() -> text(bare, R.id.tv_name).length() > 0);
        assertEquals(View.GONE, bare.findViewById(R.id.tv_plan).getVisibility());
        assertEquals("未使用红包", text(bare, R.id.tv_package_name));
    }

    @Test
    public void financeFlowFourTabs() {
        login();
        FinaceFlowActivity flow = Robolectric.buildActivity(FinaceFlowActivity.class).setup().get();
        RadioGroup tabs = flow.findViewById(R.id.base_tab_top);
        // 投资、充值有记录；收益、提现为空
        String[][] shown = {{"2", "投资房抵宝·12个月 第3期", "10,000.00元"}, {"1", "充值", "100,000.00元"},
                {"0", "暂无收益记录"}, {"0", "暂无提现记录"}};
        for (int i = 0; i < 4; i++) {
            tabs.getChildAt(i).performClick();
            // Each tab's rows are read from its own fragment's view after the tab is clicked.
            View page = flow.getFragment(i).getView();
            ListView rows = ((PullToRefreshListView) page.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
            String[] expected = shown[i];
            // A count of "0" selects the empty-view branch, which then checks the tab's own empty
            // message.
            if (expected[0].equals("0")) {
                await(() -> page.findViewById(R.id.empty_content).getVisibility() == View.VISIBLE);
                assertEquals(expected[1], text(page, R.id.empty_tip));
            } else {
                // The other tabs wait for their exact row count, then read row 0.
                await(() -> rows.getAdapter().getCount() == Integer.parseInt(expected[0]));
                View row = rows.getAdapter().getView(0, null, rows);
                assertEquals(expected[1], text(row, R.id.tv_name));
                assertEquals(expected[2], text(row, R.id.tv_money));
            }
        }
    }
}
