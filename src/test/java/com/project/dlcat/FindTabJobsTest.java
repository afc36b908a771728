/*
 * Tests the Find tab: paging through special topics by pulling the scroll view, and its web
 * entries. openTab builds MainActivity and selects the third bottom tab, storing it in main, which
 * specials, pull, title and openedUrl all read, so openTab must run first in each test. pull fakes
 * a finger drag with a three-event touch sequence on the PullToRefreshScrollView.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.widget.pull.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** 发现tab：专题上下拉翻页（最后一页要显示），网页入口 */
public class FindTabJobsTest extends ServerTestBase {

    private MainActivity main;

    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.base_tab_bottom)).getChildAt(2).performClick();
    }

    private ViewGroup specials() {
        return (ViewGroup) main.findViewById(R.id.data_content);
    }

    /** 手指在专题页上拖动dy（负值上拉），先滚到对应的一端 */
    private void pull(int dy) {
        // Idling first lets pending posts from the last load or gesture run before a new drag
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PullToRefreshScrollView pull = (PullToRefreshScrollView) main.findViewById(R.id.scroll_content);
        // 100000 is past any content height and is clamped, so an upward pull starts at the bottom
        // and a downward pull at the top.
        pull.getRefreshableView().scrollTo(0, dy < 0 ? 100000 : 0);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // y is 200 + i*dy/2: for dy = -300 the events fall at 200, 50 and -100, 50 ms apart,
            // so the move covers half the drag and the release all of it.
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 100, 200 + (i * dy) / 2, 0);
            pull.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private String title(int index) {
        return ((TextView) specials().getChildAt(index).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void specialsThroughEveryPage() {
        openTab();
        // The first page holds 20 topics.
        await(() -> specials().getChildCount() == 20);
        // 25条，每页20：上拉出第2页（最后一页）
        pull(-300);
        await(() -> specials().getChildCount() == 25);
        assertEquals("理财专题第25期", title(24));
        // 已是最后一页：再上拉不变
        pull(-300);
        // Idling 300 ms before counting gives any unwanted load time to append rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(25, specials().getChildCount());
        // 下拉回到第一页
        pull(300);
        // Pulling down reloads the first page, so the list shrinks back to 20.
        await(() -> specials().getChildCount() == 20);
        assertEquals("理财专题第1期", title(0));

        specials().getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://app.example/mobile/special/special.html?id=1", intent.getStringExtra(WebViewActivity.URL_KEY));
    }

    private String openedUrl(int entry) {
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(WebViewActivity.URL_KEY);
    }

    @Test
    public void webEntries() {
        openTab();
        // With no parameters added, each entry URL ends in a bare question mark.
        assertEquals("http://app.example/mobile/store/store.html?", openedUrl(R.id.find_point_shop));
        assertEquals("http://app.example/mobile/safeguard/safeguard.html?", openedUrl(R.id.find_safe_introduce));
        assertEquals("http://app.example/mobile/about_us/about.html?", openedUrl(R.id.find_about_us_content));
        // 签到要登录：未登录时去登录页
        main.findViewById(R.id.find_daily_task).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login();
        // After login, the check-in URL carries the current login_token.
        assertEquals("http://app.example/mobile/sign_in/sign_in.html?login_token=" + LoginInfoHolder.loginInfo.login_token,
                openedUrl(R.id.find_daily_task));
    }
}
