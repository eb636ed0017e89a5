/*
 * Thread whose run only posts an empty message with code 8 to the handler given to the
 * constructor, then calls Thread.run.
 */
package com.MeldeRix.utils;

import android.os.Handler;

import com.MeldeRix.AcAlarmMotionDetect;
import com.Player.Core.PlayerClient;

public class SensorThread extends Thread{

	Handler handler;
	PlayerClient pc;
	String deviceId;
	String sensor;
	public SensorThread(AcAlarmMotionDetect acAlarmMotionDetect,
			Handler handler) {
		this.handler = handler;
	}
	@Override
	public void run() {
		handler.sendEmptyMessage(8);
		super.run();
	}
}
