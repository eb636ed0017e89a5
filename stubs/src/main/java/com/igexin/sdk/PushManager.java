package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the push sign-in service's SDK (a native library that can't be had): it hands out
 * this install's push client id, made once and kept in the app's preferences.
 */
public class PushManager {
	static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized String getClientid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
		String id = prefs.getString("clientid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", id).commit();
		}
		return id;
	}
}
