package com.MeldeRix.utils;

import android.content.Context;
import android.os.Handler;

/**
 * Stops the cloud pushing a device's alarms to this phone; the twin of SetAlarmPushThread.
 * Sends 0 to the handler when done, 1 when it failed.
 */
public class CancelAlarmPushThread extends SetAlarmPushThread {

	public CancelAlarmPushThread(Context context, String deviceId, String parameters, Handler handler) {
		super(context, deviceId, parameters, handler);
		// Replaces the enable value the parent constructor set; 0 turns the push off.
		enable = 0;
	}
}
