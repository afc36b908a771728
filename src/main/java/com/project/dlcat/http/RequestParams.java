/*
 * Ordered store of request parameters. HttpClient reads the package-private map directly and
 * encodes it in insertion order.
 */
package com.project.dlcat.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数
 */
public class RequestParams {

    final Map<String, String> params = new LinkedHashMap<String, String>();

    /** 值为null时不加入 */
    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }
}
