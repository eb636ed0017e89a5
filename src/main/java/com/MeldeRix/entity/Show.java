package com.MeldeRix.entity;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示信息
 */
public class Show {

	/**
	 * Toast.makeText needs a thread with a Looper, usually the main thread.
	 */
	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
