/*
 * Builds app page addresses from a fixed base plus a path, adding LoginInfoHolder's login_token
 * when a user is logged in, then returns the address or opens it in WebViewActivity.
 * encryptUrlParams replaces a readable query with SignUtil ciphertext and its signature.
 */
package com.project.dlcat.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.base.WebViewActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtil {

    public static String buildUrl(String url) {
        // The question mark is always added, so a logged-out call with path /home yields the base
        // plus /home? and an empty query.
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.example/mobile").append(url).append("?");
        if (LoginInfoHolder.loginInfo != null) {
            sb.append("login_token=").append(LoginInfoHolder.loginInfo.login_token);
        }
        return sb.toString();
    }

    public static String buildUrlWithParams(String url, String params) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.example/mobile").append(url).append("?");
        if (LoginInfoHolder.loginInfo != null) {
            // The & after the token is added even when params is empty, which leaves a trailing &.
            // When logged out, params follow the ? directly, as in /list?page=1.
            sb.append("login_token=").append(LoginInfoHolder.loginInfo.login_token).append("&");
        }
        if (!TextUtils.isEmpty(params)) {
            sb.append(params);
        }
        return sb.toString();
    }

    public static void openWebView(Context context, String url) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.example/mobile").append(url).append("?");
        if (LoginInfoHolder.loginInfo != null) {
            sb.append("login_token=").append(LoginInfoHolder.loginInfo.login_token);
        }
        // No new-task flag is set, so context should be an Activity.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL_KEY, sb.toString());
        context.startActivity(intent);
    }

    public static void openWebViewWithParams(Context context, String url, String params) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.example/mobile").append(url).append("?");
        if (LoginInfoHolder.loginInfo != null) {
            sb.append("login_token=").append(LoginInfoHolder.loginInfo.login_token).append("&");
        }
        if (!TextUtils.isEmpty(params)) {
            sb.append(params);
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL_KEY, sb.toString());
        context.startActivity(intent);
    }

    public static String encryptUrlParams(String url) {
        // Only addresses with a query and without a fixed marker string are rewritten; all others
        // are returned unchanged.
        if (url.contains("?") && !url.contains("")) {
            String url_head = url.substring(0, url.indexOf("?"));
            String url_param = url.substring(url.indexOf("?") + 1, url.length());
            if (!TextUtils.isEmpty(url_param)) {
                // Only pieces with exactly one key and one value are kept, so a=1&b&c=2=3 keeps
                // only a=1, and a repeated key overwrites the earlier one.
                String[] param_list = url_param.split("&");
                JSONObject jsonObject = new JSONObject();
                for (String param : param_list) {
                    String[] param_item = param.split("=");
                    if (param_item.length == 2) {
                        try {
                            jsonObject.put(param_item[0], param_item[1]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (jsonObject.length() > 0) {
                    String json_param = null;
                    try {
                        json_param = new String(jsonObject.toString().getBytes("UTF-8"), "UTF-8");
                        // Spaces are stripped from the ciphertext before signing, so the signature
                        // covers exactly the text placed in the address.
                        json_param = SignUtil.encrypt(json_param).replaceAll(" ", "");
                        String sign = SignUtil.sign(json_param);
                        StringBuilder sb = new StringBuilder();
                        // The result is the head, fixed separators, the signature and the
                        // ciphertext; the original query is dropped.
                        sb.append(url_head).append("").append(sign).append("").append(json_param);
                        url = sb.toString();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        url = url_head;
                    }

                } else {
                    // With no usable pairs, an empty query or an encoding failure, only the head
                    // is returned.
                    url = url_head;
                }
            } else {
                url = url_head;
            }
        }
        return url;
    }
}
