package com.MeldeRix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * netOK is only as fresh as the last netState call, and starts true before any check.
 */
public class ApplicationUtils {
	/* 最近一次检测到的网络状态 */
	public static boolean netOK = true;

	/**
	 * Whether the phone has a connected network; the answer is also kept in netOK.
	 */
	public static boolean netState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as off.
		netOK = info != null && info.isConnected();
		return netOK;
	}
}
