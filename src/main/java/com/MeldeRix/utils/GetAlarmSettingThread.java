package com.MeldeRix.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;

/**
 * 获取设备的报警推送设置, from the cloud (the client is not needed for it). The handler gets the device's TAlarmSetInfor in msg.obj, or null when the
 * cloud has none for it.
 */
public class GetAlarmSettingThread extends Thread {
	String deviceId;
	Handler handler;

	public GetAlarmSettingThread(String deviceId, PlayerClient playerClient, Handler handler) {
		this.deviceId = deviceId;
		this.handler = handler;
	}

	@Override
	public void run() {
		// run only starts the query; the result arrives later on the main thread, through the
		// handler below.
		ClientCore.getInstance().queryAlarmSettings(deviceId,
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						ResponseQueryAlarmSettings response = (ResponseQueryAlarmSettings) msg.obj;
						TAlarmSetInfor info = null;
						// Only a reply with code 200 and at least one device counts; anything
						// else, a missing reply included, gives null.
						if (response != null && response.h != null && response.h.e == 200
								&& response.b != null && response.b.devs != null
								&& response.b.devs.length > 0) {
							// Only the first device of the reply is used.
							info = TAlarmSetInfor.toTAlarmSetInfor(response.b.devs[0]);
						}
						// what is always 0; callers tell success from failure by obj being null or
						// not.
						handler.sendMessage(Message.obtain(handler, 0, info));
					}
				});
	}
}
