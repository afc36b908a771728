/*
 * Opens the mine tab of the main screen in logged-in and logged-out states. When logged in, it
 * checks the account summary, then checks that each menu entry starts its screen with the loaded
 * account as an extra. When logged out, the tip shows and the entries ignore taps, except login.
 * The entries and screens arrays are parallel, so any new entry needs its screen at the same
 * index.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.main.AccountInfoBean;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.main.MineFragment;
import com.project.dlcat.personal.AutoBidsActivity;
import com.project.dlcat.personal.CardPackageActivity;
import com.project.dlcat.personal.FinaceFlowActivity;
import com.project.dlcat.personal.MessageCenterActivity;
import com.project.dlcat.personal.MyInvestmentActivity;
import com.project.dlcat.personal.MyInvitationActivity;
import com.project.dlcat.personal.PersonalSettingActivity;
import com.project.dlcat.personal.RechargeActivity;
import com.project.dlcat.personal.SettingActivity;
import com.project.dlcat.personal.WithdrawActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 我的tab：登录时的账户概要和各入口，未登录时的提示 */
public class MineTabJobsTest extends ServerTestBase {

    private MainActivity main;

    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.base_tab_bottom)).getChildAt(3).performClick();
    }

    private String text(int id) {
        // Reads from main, so openTab must run first.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryAndMenuWhenLoggedIn() {
        login();
        openTab();
        // The account loads asynchronously; the user name is the signal that it arrived.
        await(() -> text(R.id.tv_user_name).equals(PHONE));
        assertEquals(View.GONE, main.findViewById(R.id.tip_content).getVisibility());
        assertEquals("85000.00元", text(R.id.tv_total));
        assertEquals("普通会员Lv.1", text(R.id.tv_user_leavel));
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_red_point).getVisibility());

        int[] entries = {R.id.tv_recharge, R.id.tv_withdraw, R.id.iv_user_image, R.id.msg_content, R.id.tv_my_bids,
                R.id.tv_auto_bids, R.id.tv_finacial_detail, R.id.tv_card_pkg, R.id.tv_my_invitation, R.id.tv_setting};
        Class<?>[] screens = {RechargeActivity.class, WithdrawActivity.class, PersonalSettingActivity.class,
                MessageCenterActivity.class, MyInvestmentActivity.class, AutoBidsActivity.class, FinaceFlowActivity.class,
                CardPackageActivity.class, MyInvitationActivity.class, SettingActivity.class};
        // Each intent is popped right after its click, so each iteration sees only its own.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Every screen receives the account as a Serializable extra, with the same balance.
            assertEquals("85000.00", ((AccountInfoBean) intent.getSerializableExtra("accountInfo")).balance_amount);
        }
        // 网页入口
        main.findViewById(R.id.tv_property_analysis).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // indexOf 0 means the URL starts with this prefix, with the login token appended after it.
        assertEquals(0, intent.getStringExtra(WebViewActivity.URL_KEY).indexOf("http://app.example/mobile/Assets/assets_start.html?login_token="));
    }

    @Test
    public void tipWhenLoggedOut() {
        // The field is static, so it is cleared explicitly to give a state with no account loaded.
        MineFragment.mAccountInfo = null; // 如同刚启动，没有加载过账户
        openTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tip_content).getVisibility());
        // "- -" is the placeholder shown without account data.
        assertEquals("- -", text(R.id.tv_total));
        // 没有账户数据时入口不响应
        main.findViewById(R.id.tv_recharge).performClick();
        // Null confirms the tap started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
