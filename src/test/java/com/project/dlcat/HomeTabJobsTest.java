/*
 * Tests the home tab and the shared web page. The first two tests check the banner, notices and
 * recommended loans filled from the test server and the intents their rows start.
 * homeFillsAfterSplashCloses covers a splash destroyed while the home request is pending, and the
 * last test drives WebViewActivity's back key and location prompt through the WebView shadow.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.login.SplashActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.main.NoticeListActivity;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 首页：banner、公告、推荐标，及其入口；闪屏之后首页仍加载 */
public class HomeTabJobsTest extends ServerTestBase {

    private static ViewGroup recommends(MainActivity main) {
        return (ViewGroup) main.findViewById(R.id.recommand_content);
    }

    @Test
    public void homeShowsServerDataAndOpensLoan() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recommended list holds four rows once loaded.
        await(() -> recommends(main).getChildCount() == 4);
        // 推荐标：可投的前4个，101在前
        View first = recommends(main).getChildAt(0);
        assertEquals("新手专享·30天", ((TextView) first.findViewById(R.id.tv_loan_name)).getText().toString());
        assertEquals("项目期限：30天", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        // Three indicator dots and three flipper notices are expected from the server data.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.point_content)).getChildCount());
        ViewGroup flipper = (ViewGroup) main.findViewById(R.id.filpper);
        assertEquals(3, flipper.getChildCount());
        assertEquals("关于系统升级维护的公告", ((TextView) flipper.getChildAt(0)).getText().toString());

        first.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BidsInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The loan id travels in the extra named loadId, spelled as the app reads it.
        assertEquals("101", intent.getStringExtra("loadId"));

        ((ViewGroup) main.findViewById(R.id.ad_banner)).getChildAt(0).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(WebViewActivity.URL_KEY).startsWith("http://app.example/mobile/activity/activity"));
    }

    @Test
    public void noticesOpenListAndNoticePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.findViewById(R.id.notification_content).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.notification_content).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeListActivity.class.getName(), intent.getComponent().getClassName());

        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) notices.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        // Ten notices make up the first page.
        await(() -> list.getAdapter().getCount() == 10);
        // Position 1 is the second notice, id 2; no row view is needed for the click.
        list.performItemClick(null, 1, 1);
        intent = shadowOf(notices).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("公告详情", intent.getStringExtra(WebViewActivity.TITLE_KEY));
        assertEquals("http://app.example/mobile/notice/notice_details.html?id=2", intent.getStringExtra(WebViewActivity.URL_KEY));
    }

    @Test
    public void homeFillsAfterSplashCloses() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // 主页已resume、请求未回时闪屏才销毁：它只能取消自己的请求
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        splash.pause().stop().destroy();
        // The destroyed splash has left BaseActivity's activity list.
        assertFalse(BaseActivity.mActivityList.contains(splash.get()));
        // Main's own request must still finish and fill the list.
        await(() -> recommends(main).getChildCount() == 4);
    }

    /** 网页：点开一个链接后返回回到第一页；网页要定位时先问用户 */
    @Test
    public void webPageBackAndLocationPrompt() {
        String first = "http://app.example/mobile/notice/notice_details.html?id=2";
        String link = "http://app.example/mobile/notice/notice_details.html?id=3";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.URL_KEY, first);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.web);
        // WebView记下打开过的页面
        shadowOf(view).pushEntryToHistory(first);
        // The link is offered to the page's WebViewClient as a tapped link would be.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        shadowOf(view).pushEntryToHistory(link);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With history behind it, back goes to the previous page instead of finishing.
        assertFalse(web.isFinishing());
        assertEquals(first, view.getUrl());

        List<Boolean> answers = new ArrayList<Boolean>();
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://app.example/",
                (origin, allow, retain) -> answers.add(allow || retain));
        // Nothing is answered until the user responds to the dialog.
        assertTrue(answers.isEmpty());
        // button2 is the dialog's negative button, which denies the request.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertEquals(Arrays.asList(false), answers);

        // Back on the first page there is no earlier entry, so back now finishes the activity.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(web.isFinishing());
    }
}
