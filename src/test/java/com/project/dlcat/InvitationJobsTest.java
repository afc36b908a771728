/*
 * Checks the invite screen's figures, the share payload, the rules page, and paging of the
 * invitation records against the test server. open() logs in and waits until the invited count
 * reads 25, so every test starts from loaded figures. The first page shows 20 records; the rest
 * load on a pull-up gesture, which pullUp builds from raw touch events. The paging test requires
 * that a failed load leaves the page position unchanged, so the next pull still fetches the
 * remaining records.
 */
package com.project.dlcat;

import static com.project.dlcat.PersonalJobsTest.click;
import static com.project.dlcat.PersonalJobsTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.personal.InvitationRecordActivity;
import com.project.dlcat.personal.MyInvitationActivity;
import com.project.dlcat.widget.pull.PullToRefreshScrollView;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 邀请好友：数字、分享、规则、邀请记录分页 */
public class InvitationJobsTest extends ServerTestBase {

    private static MyInvitationActivity open() {
        login();
        MyInvitationActivity a = Robolectric.buildActivity(MyInvitationActivity.class).setup().get();
        // contains rather than equals, because the view shows the number inside a phrase.
        await(() -> text(a, R.id.tv_invited_number).contains("25"));
        return a;
    }

    /** 滚到底部后手指上滑，松开 */
    private static void pullUp(PullToRefreshScrollView pull) {
        // ScrollView clamps scrollTo to its content, so a huge offset lands exactly at the bottom,
        // which pull-up needs before it can trigger.
        pull.getRefreshableView().scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        // Down at y=400, move to 200, up at 100: a 300-pixel upward drag, with events 50 ms apart.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void figuresAndShare() {
        MyInvitationActivity a = open();
        assertEquals("已邀请25人", text(a, R.id.tv_invited_number));
        // 23条奖励，每条10元
        assertEquals("累计获得奖励230.00元", text(a, R.id.tv_invite_reword));
        a.findViewById(R.id.btn_invite).performClick();
        // The share opened by the click is read back through ShareAction.lastOpened.
        ShareAction share = ShareAction.lastOpened;
        assertEquals("注册即送红包，一起来理财", share.title);
        assertEquals("我在用示例理财，注册即送红包，快来一起赚收益吧！", share.text);
        assertTrue(share.targetUrl.endsWith("invite_phone=138****0000"));
    }

    @Test
    public void rulesPageOpens() {
        // click and target come from PersonalJobsTest; click returns the intent the tap started.
        Intent rules = click(open(), R.id.tv_more_info);
        assertTrue(rules.getStringExtra(WebViewActivity.CONTENT_KEY).contains("活动规则"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, rules).setup().get();
        assertEquals("规则详情", text(web, R.id.mid_text));
        // The rules arrive as HTML data, not a URL, so the check reads the data of
        // loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("活动规则"));
    }

    @Test
    public void recordsPageOnPullUp() {
        Intent intent = click(open(), R.id.tv_invited_number);
        assertEquals(InvitationRecordActivity.class.getName(), target(intent));
        InvitationRecordActivity r = Robolectric.buildActivity(InvitationRecordActivity.class, intent).setup().get();
        assertEquals("25", text(r, R.id.tv_invited_total));
        LinearLayout rows = r.findViewById(R.id.list_record);
        // 20 rows is the first page.
        await(() -> rows.getChildCount() == 20);
        // 上拉失败（登录已失效）后再上拉，仍取第2页
        String token = LoginInfoHolder.loginInfo.login_token;
        // The invalid token makes the page-2 request fail; the toast shows the failure was handled
        // before the token is restored.
        LoginInfoHolder.loginInfo.login_token = "expired";
        pullUp(r.findViewById(R.id.pull_scroll_view));
        await(() -> ShadowToast.getLatestToast() != null);
        LoginInfoHolder.loginInfo.login_token = token;
        pullUp(r.findViewById(R.id.pull_scroll_view));
        // 20 + 3 = 23 shows the retry fetched the remaining records rather than skipping past
        // them.
        await(() -> rows.getChildCount() == 23);
        // 最早的一条在最后
        View last = rows.getChildAt(22);
        assertEquals("投资成功：139****5678", ((TextView) last.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("奖励红包10.00元", ((TextView) last.findViewById(R.id.tv_money)).getText().toString());
    }
}
