/*
 * Writes debug messages to the Android log under the GLFrameRenderer tag.
 */
package com.valvilin.glDisplay;

import android.util.Log;

public class Utils {
	public static void LOGD(String msg) {
		Log.d("GLFrameRenderer", msg);
	}
}
