/*
 * Static logging front end over Android Log, gated by the shared isShow flag. Tag-taking methods
 * log under one fixed tag with the caller's tag prefixed to the message, and also forward to an
 * optional listener with a color for the level. Context-taking methods log under the caller's
 * class name and skip the listener.
 */
package com.Player.Source;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

/**
 * 日志打印
 * 
 */
public class LogOut {
	/**
	 * Optional sink; when null, only Log output happens.
	 */
	public static LogLisenter logLisenter;
	/**
	 * Global switch; false silences every method here.
	 */
	public static boolean isShow = true;
	public static String defultString = "keymatch";
	public static String DEFULT = "NewLivePlayer.jar";

	// **************jar包专用*************************//
	public static void f(String msg) {
		if (isShow) {
			Log.d(defultString, msg);
		}
	}

	public static void d(String tag, String msg) { // 调试信息
		if (isShow) {
			// Example: tag "Net" and msg "ok" log "Net----->ok".
			Log.d(DEFULT, tag + "----->" + msg);
			if (logLisenter != null)
			logLisenter.OnLogLisenter(Color.BLUE, tag, msg);
		}
	}

	public static void e(String tag, String msg) { // 错误信息
		if (isShow) {
			Log.e(DEFULT, tag + "----->" + msg);
			if (logLisenter != null)
			logLisenter.OnLogLisenter(Color.RED, tag, msg);
		}
	}

	public static void i(String tag, String msg) {// 信息信息
		if (isShow) {
			Log.i(DEFULT, tag + "----->" + msg);
			if (logLisenter != null)
			logLisenter.OnLogLisenter(Color.GREEN, tag, msg);
		}
	}

	public static void w(String tag, String msg) {// 警告信息
		if (isShow) {
			Log.w(DEFULT, tag + "----->" + msg);
			if (logLisenter != null)
			logLisenter.OnLogLisenter(Color.rgb(172, 116, 3), tag, msg);
		}
	}

	// *************************************//

	public static void d(Context con, String msg) { // 调试信息
		if (isShow) {
			// Needs a non-null Context, since its class name becomes the tag.
			Log.d(con.getClass().getSimpleName(), msg);
		}
	}

	public static void e(Context con, String msg) { // 错误信息
		if (isShow) {
			Log.e(con.getClass().getSimpleName(), msg);
		}
	}

	public static void i(Context con, String msg) {// 信息信息
		if (isShow) {
			Log.i(con.getClass().getSimpleName(), msg);
		}
	}

	public static void LogWarring(Context con, String msg) {// 警告信息
		if (isShow) {
			Log.w(con.getClass().getSimpleName(), msg);
		}
	}
}
