/*
 * Tests the card package page's three packet tabs and the two ways of using a packet. The page is
 * opened from a live MainActivity through fromMine, so the same main controller can later take the
 * intent an investment packet sends back. tab selects a top tab and returns that fragment's list
 * once its adapter is set, and row inflates a fresh view for one position.
 */
package com.project.dlcat;

import static com.project.dlcat.AccountMoneyJobsTest.fromMine;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.project.dlcat.main.MainActivity;
import com.project.dlcat.personal.CardPackageActivity;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import lending.LendingStore;

/** 卡包：未使用、已使用、已过期三个tab；使用现金红包；投资红包去理财tab */
public class CardPackageJobsTest extends ServerTestBase {

    /** 点第i个tab，等它的红包列表加载 */
    private static ListView tab(CardPackageActivity cards, int i) {
        ((RadioGroup) cards.findViewById(R.id.base_tab_top)).getChildAt(i).performClick();
        ListView rows = ((PullToRefreshListView) cards.getFragment(i).getView()
                .findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        // The adapter is null until the tab's data has arrived.
        await(() -> rows.getAdapter() != null);
        return rows;
    }

    private static View row(ListView rows, int position) {
        // A null convertView makes the adapter build a new row every call.
        return rows.getAdapter().getView(position, null, rows);
    }

    @Test
    public void cardPackageTabsAndUse() {
        login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CardPackageActivity cards = Robolectric.buildActivity(CardPackageActivity.class,
                fromMine(main.get(), R.id.tv_card_pkg)).setup().get();
        assertEquals("20元", text(row(tab(cards, 1), 0), R.id.tv_money));
        assertEquals("8元", text(row(tab(cards, 2), 0), R.id.tv_money));
        // 未使用：投资红包10元、50元，现金红包5元
        ListView usable = tab(cards, 0);
        // Three unused packets are listed: two investment and one cash.
        assertEquals(3, usable.getAdapter().getCount());
        View cash = row(usable, 2);
        assertEquals("现金红包", text(cash, R.id.tv_name));

        LendingStore.Member me = server.member(PHONE);
        BigDecimal before = me.balance;
        cash.findViewById(R.id.tv_use).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The used cash packet drops out of the unused list, leaving two.
        await(() -> usable.getAdapter().getCount() == 2);
        assertEquals(before.add(new BigDecimal("5")), me.balance);
        // Status 3 on the server is what the used packet at index 2 is set to.
        assertEquals(3, me.packets.get(2).status);

        // 投资红包：回到首页的理财tab
        row(usable, 0).findViewById(R.id.tv_use).performClick();
        Intent toMain = shadowOf(cards).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // newIntent delivers the intent to the existing main activity, which must switch to the
        // second tab, position 1.
        main.newIntent(toMain);
        assertEquals(1, main.get().getPos());
    }
}
