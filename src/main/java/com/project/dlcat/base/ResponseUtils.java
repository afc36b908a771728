/*
 * Turns a JSON response into a Gson-parsed object from its data field, or into a readable error
 * message that falls back to a stock failure string.
 */
package com.project.dlcat.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.project.dlcat.R;

import org.json.JSONObject;

public class ResponseUtils {

	/**
	 * Returns null for a null or empty response; otherwise data is read as a string and parsed
	 * into clazz.
	 */
	public static Object parseData(JSONObject response, Class<?> clazz) {
		if (response == null || response.length() == 0) {
			return null;
		}

		// 获取返回的数据
		return new Gson().fromJson(response.optString("data"), clazz);
	}

	public static String getErrorMessage(Context context, JSONObject response) {
		String message = "";
		if (response == null || response.length() == 0) {
			message = context.getString(R.string.base_load_failed_title);
		} else {
			message = response.optString("description");
			if (TextUtils.isEmpty(message) || "null".equals(message)) {
				message = response.optString("data");
				// Example: with description "null" and data "{}", both checks fall through and the
				// stock failure title is returned.
				if (TextUtils.isEmpty(message) || "null".equals(message) || "{}".equals(message)) {
					message = context.getString(R.string.base_load_failed_title);
				}
			}
		}
		return message;
	}

}
