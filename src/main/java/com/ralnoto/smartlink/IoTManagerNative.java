/*
 * Declares static native entry points for scanning and for starting or stopping smart connection,
 * backed by the zerolink library that the static block loads when the class is first initialized.
 */
package com.ralnoto.smartlink;

import android.util.Log;

public class IoTManagerNative {
	public static native byte[][] Scan(String ssid, int ssid_length, byte timeout);
	public static native String getSmartConnectionVersion();
	public static native int StartSmartConnection(byte[] SSID, int SSIDLen, byte[] KEY, int KeyLen, byte cryptoMode);
	public static native int StopSmartConnection();

	static {
		Log.d("IoTManager", "install  zerolink");
		System.loadLibrary("zerolink");
	}
}
