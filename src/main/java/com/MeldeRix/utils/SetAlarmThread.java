/*
 * Worker thread that calls CommonData.SetAlarmEx for one device with the fixed list "1,2,3,4,5",
 * then sends 2 to the handler if it returns true and 3 otherwise.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.Handler;

import com.MeldeRix.AppMain;
import com.Player.Core.PlayerClient;

public class SetAlarmThread extends Thread{
	AppMain appMain;
	Handler handler;
	String deviceId;
	String parameters;
	PlayerClient pc;


	public SetAlarmThread(Context context, PlayerClient pc, String deviceId,final String parameters, Handler handler) {
		// The cast requires the application context to be an AppMain.
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.parameters = parameters;
		this.pc = pc;
	}
	@Override
	public void run() {
		if (CommonData.SetAlarmEx(pc, deviceId, "1,2,3,4,5")) {
			handler.sendEmptyMessage(2);
		}else {
			handler.sendEmptyMessage(3);
		}
	}
}
