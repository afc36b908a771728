/*
 * Checks HttpClient's rules against the stub server. URLs are redirected by the dlcat.server
 * system property, and login_token is added unless the caller supplies one. 2xx replies reach
 * onSuccess, other outcomes reach onFailure, and cancelRequests drops only one context's
 * callbacks. Reply records the last callback it got, and post and get issue a request and wait
 * until some callback has run.
 */
package com.project.dlcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.project.dlcat.http.HttpClient;
import com.project.dlcat.http.JsonCallback;
import com.project.dlcat.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** http客户端的规则：dlcat.server、login_token、成功与失败回调、取消 */
public class RulesHttpTest extends ServerTestBase {

    /** 记下回调 */
    static class Reply extends JsonCallback<JSONObject> {
        /**
         * Counts both callbacks, so a value above 0 means the request has finished either way.
         */
        int calls;
        /**
         * -1 marks "no callback yet", since 0 is a real value that onFailure gives on network
         * failure.
         */
        int status = -1;
        Throwable error;
        JSONObject json;

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            calls++;
            status = statusCode;
            json = response;
        }

        @Override
        public void onFailure(int statusCode, Throwable e, JSONObject response) {
            calls++;
            status = statusCode;
            error = e;
            json = response;
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Reply post(String url, RequestParams params) {
        Reply reply = new Reply();
        HttpClient.getInstance().post(app(), url, params, reply);
        // Waits for the first callback; the fields then describe that reply.
        await(() -> reply.calls > 0);
        return reply;
    }

    private static Reply get(String url, RequestParams params) {
        Reply reply = new Reply();
        HttpClient.getInstance().request(app(), url, params, reply);
        await(() -> reply.calls > 0);
        return reply;
    }

    @Test
    public void serverSettingReplacesSchemeHostAndPort() throws Exception {
        String local = "http://127.0.0.1:" + server.port();
        // 写的是别处的地址，请求到桩服务器：2xx把整个应答交给onSuccess
        Reply reply = get("https://api.service.example/phone/articles/noticeList", null);
        // Only scheme, host and port are replaced; the path /phone/articles/noticeList is kept and
        // served locally.
        assertEquals(200, reply.status);
        assertNull(reply.error);
        assertTrue(reply.json.has("description"));
        // The stub's notice list holds 10 entries.
        assertEquals(10, reply.json.getJSONObject("data").getJSONArray("noticelist").length());

        // Without the property, the URL is used as written, so a direct local address still gets
        // 200.
        System.clearProperty("dlcat.server");
        try {
            assertEquals(200, get(local + "/phone/articles/noticeList", null).status);
        } finally {
            // Restored so the following tests keep redirecting.
            System.setProperty("dlcat.server", local);
        }
    }

    @Test
    public void loginTokenAddedUnlessCallerPutsOne() throws Exception {
        String url = "http://x/phone/member/messageLog";
        // 未登录：4xx给onFailure，带状态和应答json
        Reply refused = post(url, new RequestParams());
        assertEquals(401, refused.status);
        assertNotNull(refused.error);
        // The description is the server's own text, handed to onFailure.
        assertEquals("请先登录", refused.json.getString("description"));

        login();
        // After login, even null params get the token added.
        assertEquals(200, post(url, null).status);
        RequestParams own = new RequestParams();
        // A caller-supplied token is kept rather than replaced, so this bogus one is refused with
        // 401.
        own.put("login_token", "not-a-token");
        assertEquals(401, post(url, own).status);
    }

    @Test
    public void networkFailureGivesStatusZeroWithoutJson() {
        String local = System.getProperty("dlcat.server");
        // Port 1 on localhost, where no server is expected to answer, so the connection fails.
        System.setProperty("dlcat.server", "http://127.0.0.1:1");
        try {
            Reply reply = post("http://x/phone/articles/noticeList", null);
            // Status 0 with an error and no JSON marks a failure before any HTTP response.
            assertEquals(0, reply.status);
            assertNotNull(reply.error);
            assertNull(reply.json);
        } finally {
            System.setProperty("dlcat.server", local);
        }
    }

    @Test
    public void cancelRequestsDropsOnlyThatContextsCallbacks() throws Exception {
        // A wrapper gives a distinct Context to key the cancellation on.
        Context closed = new ContextWrapper(app());
        Reply dropped = new Reply();
        Reply kept = new Reply();
        HttpClient.getInstance().request(closed, "http://x/phone/articles/noticeList", dropped);
        HttpClient.getInstance().request(app(), "http://x/phone/articles/noticeList", kept);
        HttpClient.getInstance().cancelRequests(closed);
        await(() -> kept.calls > 0);
        // Sleep, then idle the main looper, so any late callback for the cancelled request would
        // have run before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dropped.calls);
    }
}
