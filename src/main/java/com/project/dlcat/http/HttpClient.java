/*
 * Runs form-encoded POST requests and query-string GET requests on background threads, then
 * delivers the parsed JSON on the main thread through a JsonCallback. execute copies the
 * parameters, adds the stored login_token when one is present, records a Call in pendingCalls and
 * queues the network work; deliver later posts the outcome to the main looper. pendingCalls and
 * each Call's canceled flag are shared by cancelRequests and deliver under one lock, which is how
 * a cancelled context stops getting callbacks. serverUrl rewrites the scheme, host and port of
 * every request when the dlcat.server system property is set.
 */
package com.project.dlcat.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.utils.StreamUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * http请求：post为表单POST，request为GET（参数在url中），UTF-8编码，回调在主线程
 */
public class HttpClient {

    /** 设置后替换请求url的scheme、host和port，如 http://127.0.0.1:8089 */
    private static final String SERVER_PROPERTY = "dlcat.server";

    /**
     * Created lazily inside the synchronized getInstance, so one instance is shared by all
     * callers.
     */
    private static HttpClient instance;

    /**
     * At most four requests run at once and the rest wait in the queue. The threads are daemon
     * threads, so they do not keep the process from exiting.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "dlcat-http");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread started the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 未完成的请求 */
    private final List<Call> pendingCalls = new ArrayList<Call>();

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** 表单POST */
    public void post(Context context, String url, RequestParams params, JsonCallback<JSONObject> callback) {
        execute(context, "POST", url, params, callback);
    }

    /** GET */
    public void request(Context context, String url, RequestParams params, JsonCallback<JSONObject> callback) {
        execute(context, "GET", url, params, callback);
    }

    /** 无参数GET */
    public void request(Context context, String url, JsonCallback<JSONObject> callback) {
        execute(context, "GET", url, null, callback);
    }

    /** 丢弃该context发出的未完成请求的回调 */
    public void cancelRequests(Context context) {
        // Matches calls by identity. The network work still runs; setting canceled also drops a
        // result that was already posted to the main thread but has not yet run.
        synchronized (pendingCalls) {
            Iterator<Call> it = pendingCalls.iterator();
            while (it.hasNext()) {
                Call call = it.next();
                if (call.context == context) {
                    call.canceled = true;
                    it.remove();
                }
            }
        }
    }

    /** 按dlcat.server替换url的scheme、host和port；未设置时原样返回 */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return url;
        }
        // indexOf("://")+3 skips past the scheme, and the first '/' after that starts the path,
        // which is kept together with its query.
        return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    private void execute(Context context, final String method, final String url, RequestParams params,
                         JsonCallback<JSONObject> callback) {
        // 复制参数，登录后补上login_token
        final Map<String, String> values = new LinkedHashMap<String, String>();
        // The copy leaves the caller's RequestParams unchanged and gives the worker thread its own
        // map.
        if (params != null) {
            values.putAll(params.params);
        }
        // A login_token the caller passed in takes priority over the stored one.
        if (LoginInfoHolder.loginInfo != null && LoginInfoHolder.loginInfo.login_token != null
                && !values.containsKey("login_token")) {
            values.put("login_token", LoginInfoHolder.loginInfo.login_token);
        }
        // The call is registered before the work is queued, so a cancel that arrives before the
        // response still finds it.
        final Call call = new Call(context, callback);
        synchronized (pendingCalls) {
            pendingCalls.add(call);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String query = encode(values);
                    String target = serverUrl(url);
                    // Only GET puts the query in the URL. An empty query adds nothing, and a URL
                    // that already has a '?' gets '&' as the separator.
                    if ("GET".equals(method) && query.length() > 0) {
                        target += (target.contains("?") ? "&" : "?") + query;
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                    // 15 seconds to connect and 30 seconds between reads.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod(method);
                    if ("POST".equals(method)) {
                        byte[] body = query.getBytes("UTF-8");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        // 不用流式模式：JDK的连接在流式模式下遇到401会抛HttpRetryException，读不到应答
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    int status = conn.getResponseCode();
                    // Bodies with a status of 400 or above come from getErrorStream, because
                    // getInputStream throws for those statuses.
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    String text = read(in);
                    conn.disconnect();
                    JSONObject json = null;
                    Throwable error = null;
                    // A body that is not JSON makes the JSONException the error, even when the
                    // status is 2xx.
                    try {
                        json = new JSONObject(text);
                    } catch (JSONException e) {
                        error = e;
                    }
                    // Any non-2xx status replaces the error, while json keeps whatever body was
                    // parsed, so onFailure can still read a message from the server.
                    if (status < 200 || status >= 300) {
                        error = new IOException("HTTP " + status);
                    }
                    deliver(call, status, error, json);
                } catch (Exception e) {
                    // 网络失败
                    deliver(call, 0, e, null);
                }
            }
        });
    }

    /** 在主线程回调，已取消的丢弃 */
    private void deliver(final Call call, final int status, final Throwable error, final JSONObject json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checking canceled and removing the call under the same lock that cancelRequests
                // uses keeps the two from interleaving.
                synchronized (pendingCalls) {
                    if (call.canceled) {
                        return;
                    }
                    pendingCalls.remove(call);
                }
                // With no error the parsed json goes to onSuccess; otherwise the error and any
                // parsed body go to onFailure.
                if (error == null) {
                    call.callback.onSuccess(status, json);
                } else {
                    call.callback.onFailure(status, error, json);
                }
            }
        });
    }

    private static String encode(Map<String, String> values) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Keys keep insertion order and URLEncoder turns spaces into '+', so the entries a → "x y"
        // and b → "1" give a=x+y&b=1. An empty map gives an empty string.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the whole stream with a 4 KB buffer and decodes it as UTF-8.
        StreamUtil.copyStream(in, out, null, 4096);
        StreamUtil.closeQuietly(in);
        return out.toString("UTF-8");
    }

    /** 一次请求 */
    private static class Call {
        final Context context;
        final JsonCallback<JSONObject> callback;
        /**
         * Written and read only while the pendingCalls lock is held.
         */
        boolean canceled;

        Call(Context context, JsonCallback<JSONObject> callback) {
            this.context = context;
            this.callback = callback;
        }
    }
}
