/*
 * Base for Robolectric tests that talk to a local LendingServer. One server is started before each
 * test class and stopped after it, and its port goes into the dlcat.server system property. Before
 * each test, the logged-in state, the server's raw replies and the cached ConfigPrefs instance are
 * reset. Request callbacks arrive on the main looper, so await drives that looper until a
 * condition holds. login posts the login request and waits on await until LoginInfoHolder is
 * filled.
 */
package com.project.dlcat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.login.LoginInfoBean;
import com.project.dlcat.utils.ConfigPrefs;
import com.project.dlcat.base.ResponseUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import lending.LendingServer;

/** 测试基类：每个测试类启动一次桩服务器，并通过 dlcat.server 指向它 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /** 种子会员 */
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "abc123";

    protected static LendingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 makes the server pick a free port, so the address has to be built from port()
        // after start.
        server = LendingServer.start(0);
        System.setProperty("dlcat.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property keeps a stale address from outliving this class's server.
        server.stop();
        System.clearProperty("dlcat.server");
    }

    @Before
    public void loggedOut() throws Exception {
        LoginInfoHolder.loginInfo = null;
        server.rawReplies.clear();
        // ConfigPrefs缓存上一个测试的设置：清掉，每个测试用新的
        Field prefs = ConfigPrefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** 运行主线程消息，直到条件成立（请求的回调在后台线程完成后投递到主线程） */
    protected static void await(BooleanSupplier condition) {
        // The deadline is ten seconds from now. Each pass idles the main looper, checks the
        // condition, then sleeps 10 ms so background request threads can post their callbacks.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** 倒计时中离开页面再回来（暂停、恢复），一分钟后取验证码按钮又可点 */
    protected static void codeButtonBackAfterAMinute(ActivityController<?> screen, View button) {
        // Pausing and resuming checks that the countdown survives leaving the screen. Advancing
        // the looper clock by 60 seconds then runs every pending tick.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
    }

    /** 最近一条toast的文字（ToastUtil用自定义布局显示） */
    protected static String toast() {
        // Reads the toast_content view of the latest toast's custom view. A toast without that id
        // gives null from findViewById and a NullPointerException on getText.
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_content);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 以种子会员登录（同登录页的请求） */
    protected static void login() {
        RequestParams params = new RequestParams();
        params.put("member_name", PHONE);
        params.put("password", PASSWORD);
        params.put("type", "2");
        params.put("phone_type", "1");
        HttpClient.getInstance().post(RuntimeEnvironment.getApplication(), "http://x/phone/member/login", params,
                new JsonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        LoginInfoHolder.loginInfo = (LoginInfoBean) ResponseUtils.parseData(data, LoginInfoBean.class);
                    }

                    @Override
                    public void onFailure(int code, Throwable error, JSONObject failData) {
                        throw new AssertionError("login failed " + code);
                    }
                });
        // Ends once onSuccess has stored the parsed bean. If parsing yields null, this times out
        // after ten seconds.
        await(() -> LoginInfoHolder.loginInfo != null);
    }
}
