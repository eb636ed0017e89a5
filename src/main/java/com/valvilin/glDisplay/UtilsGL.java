/*
 * Writes debug messages to the Android log under the GLFrameSurface tag.
 */
package com.valvilin.glDisplay;

import android.util.Log;

public class UtilsGL {
	public static void LOGD(String msg) {
		Log.d("GLFrameSurface", msg);
	}
}
