/*
 * Opens the manager tab of the main screen and checks the loan list's order as the sort headers
 * are tapped. shown() renders every adapter row and joins one field into a comma-terminated
 * string, so each wait compares the whole list at once. openTab sets main and list, which the
 * other helpers read, so every test calls it first.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 理财tab：标的列表，按利率、期限两个方向排序 */
public class ManagerTabJobsTest extends ServerTestBase {

    private MainActivity main;
    private ListView list;

    /** 各行（列表适配器给出的行view）上显示的某一项（利率或期限），逗号分隔 */
    private String shown(int field) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(field);
            // Strips the period label so period cells compare as bare values; every entry, the
            // last included, ends with a comma, as the expected strings do.
            sb.append(text.getText().toString().replace("项目期限：", "")).append(",");
        }
        return sb.toString();
    }

    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.base_tab_bottom)).getChildAt(1).performClick();
        list = ((PullToRefreshListView) main.findViewById(R.id.list_loan)).getRefreshableView();
        // 默认：可投的按id，满标（105）在后
        await(() -> shown(R.id.tv_aqr).equals("9.0%,10.5%,11.0%,12.5%,7.2%,8.5%,"));
    }

    /** 点表头，等列表显示expected */
    private void sortBy(int header, int field, String expected) {
        // Tapping the same header again reverses the direction, as the paired sortBy calls show.
        main.findViewById(header).performClick();
        await(() -> shown(field).equals(expected));
    }

    @Test
    public void sortByAprBothWays() {
        openTab();
        // 剩余可投是标的未投金额，不是总额
        assertTrue(shown(R.id.tv_other).startsWith("剩余可投60,000.00元,剩余可投145,000.00元,"));
        sortBy(R.id.content_order, R.id.tv_aqr, "12.5%,11.0%,10.5%,9.0%,8.5%,7.2%,");
        sortBy(R.id.content_order, R.id.tv_aqr, "7.2%,8.5%,9.0%,10.5%,11.0%,12.5%,");

        // 点一行打开标详情
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BidsInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("loadId"));
    }

    @Test
    public void sortByPeriodBothWays() {
        openTab();
        sortBy(R.id.content_filter, R.id.tv_time, "12个月,6个月,3个月,30天,1个月,15天,");
        // 30天的101排在1个月的105前（按利率则相反）
        sortBy(R.id.content_filter, R.id.tv_time, "15天,30天,1个月,3个月,6个月,12个月,");
        // The kinds header restores the default order.
        sortBy(R.id.content_kinds, R.id.tv_aqr, "9.0%,10.5%,11.0%,12.5%,7.2%,8.5%,");
    }
}
