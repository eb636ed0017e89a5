/*
 * Stores and reads int and long settings in the app-private preferences file named by SETTING.
 * Each put opens a fresh editor and commits synchronously, so the value is saved before the call
 * returns. Each get returns defValue when the key is absent.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置的存取
 */
public class SharedPrefsUtil {
	public static final String SETTING = "Setting";

	public static void putValue(Context context, String key, int value) {
		getEditor(context).putInt(key, value).commit();
	}

	public static void putValue(Context context, String key, long value) {
		getEditor(context).putLong(key, value).commit();
	}

	public static int getValue(Context context, String key, int defValue) {
		return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
				.getInt(key, defValue);
	}

	public static long getLongValue(Context context, String key, long defValue) {
		return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE)
				.getLong(key, defValue);
	}

	static SharedPreferences.Editor getEditor(Context context) {
		return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
	}
}
