/*
 * Runs the app from its launcher activity under Robolectric and prints each screen's visible texts
 * instead of asserting. show builds an activity from an intent, runs the looper, and prints the
 * texts that collect gathers from the view tree. follow keeps opening whatever activity the
 * current one started. run mixes real sleeps with looper idling so server replies can arrive. The
 * app is launched twice, the first time clicking through the guide.
 */
package com.project.dlcat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lending.LendingServer;

/**
 * The start: runs the app in its host, Robolectric, against the stand-in server
 * (mvn -q test -Dtest=StartApp). Launches the manifest's launcher activity, lets the splash run,
 * follows the activities it starts and prints each screen with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is stopped in finally, so a failing screen still releases the port.
        LendingServer server = LendingServer.start(0);
        System.setProperty("dlcat.server", "http://127.0.0.1:" + server.port());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // 首次运行：引导页，点最后一页进入首页
            Activity splash = show(launch);
            ViewPager guide = splash.findViewById(R.id.guid_pager);
            // Jumps without animation to the last guide page, and run(0) then lets that page's
            // view be added among the pager's children.
            guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
            run(0);
            // Only children with click listeners are clicked, since the pager also keeps
            // neighbouring pages as children.
            for (int i = 0; i < guide.getChildCount(); i++) {
                View page = guide.getChildAt(i);
                if (page.hasOnClickListeners()) {
                    page.performClick();
                }
            }
            follow(splash);
            // 再次启动：版本已看过，启动页直接进入首页
            follow(show(launch));
        } finally {
            server.stop();
        }
    }

    /** 启动一个界面，等它加载后打印 */
    private static Activity show(Intent intent) throws Exception {
        // Needs an explicit component: an intent without one gives a NullPointerException here,
        // which is why follow filters those out.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 3000 ms of looper time covers delayed steps such as the splash's two-second wait before
        // the texts are read.
        run(3000);
        System.out.println("== " + type.getSimpleName());
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        return activity;
    }

    /** 跟随该界面启动的界面 */
    private static void follow(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Stops at the first started intent with no component, such as a dial or view intent,
        // which show could not build.
        while (next != null && next.getComponent() != null) {
            activity = show(next);
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** 运行主线程，等待请求返回，再把时钟推进 delayMillis */
    private static void run(long delayMillis) throws InterruptedException {
        // 100 passes of idling plus 10 ms sleeps give about one second of real time for background
        // requests to post replies. Only after that is the clock moved forward.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delayMillis));
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Newlines are replaced so that each text prints on a single line.
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
