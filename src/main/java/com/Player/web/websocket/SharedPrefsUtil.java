package com.Player.web.websocket;

import android.content.Context;
import android.text.TextUtils;

import com.Player.web.response.ResponseServer;
import com.Player.web.response.ResponseServer1;
import com.alibaba.fastjson.JSON;

/**
 * The saved server record, kept as JSON in the app's preferences.
 */
public class SharedPrefsUtil {
	static final String PREFS_NAME = "web_server";

	public static ResponseServer getLoginInfo(Context con, String key) {
		return getLoginInfo1(con, key);
	}

	public static ResponseServer1 getLoginInfo1(Context con, String key) {
		String json = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return JSON.parseObject(json, ResponseServer1.class);
	}

	public static boolean setLoginInfo1(Context con, String key, ResponseServer1 info) {
		return con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, JSON.toJSONString(info)).commit();
	}
}
