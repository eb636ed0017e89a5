/*
 * Asks the shared ClientCore to apply alarm settings for one device, with the caller's parameter
 * string, enable value 1 and event codes 1 to 5. The outcome goes to the caller's handler as 0 on
 * success or 1 otherwise. Before reporting success, it copies the enable value into the arming
 * flag of each node with that device id in the application's node list. The class is not a Thread:
 * start() only issues the request, and the result arrives later in the callback.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.MeldeRix.AppMain;
import com.MeldeRix.entity.PlayNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

import java.util.List;

public class SetAlarmPushThread{
	AppMain appMain;
	Handler handler;
	String deviceId;
	String parameters;
	int enable = 1;

	public SetAlarmPushThread(Context context, String deviceId,String parameters, Handler handler) {
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.parameters = parameters;
	}
	
	public void start(){
		int[] alarm_event  = new int[5];
		
		alarm_event[0] = 1;
		alarm_event[1] = 2;
		alarm_event[2] = 3;
		alarm_event[3] = 4;
		alarm_event[4] = 5;
		String[] devs = new String[1];
		devs[0] = deviceId;
		ClientCore mClientCore = ClientCore.getInstance();
		// The callback Handler uses the no-argument constructor, so start() must run on a thread
		// with a Looper, such as the main thread.
		mClientCore.alarmSettings(enable, parameters,alarm_event , new Handler() {

			@Override
			public void handleMessage(Message msg) {

				ResponseCommon commonSocketText = (ResponseCommon)msg.obj;
				if (commonSocketText != null && commonSocketText.h.e == 200) {
					List<PlayNode> nodeList = appMain.getNodeList();
					// The loop does not stop at the first match, so duplicate entries for the same
					// device are all updated.
					for (int j = 0; j < nodeList.size(); j++) {
						PlayNode node = nodeList.get(j);
						if(deviceId.equals(nodeList.get(j).node.sDevId)){
							node.node.ucIfArming = enable;
						}
					}
					handler.sendEmptyMessage(0);
				}else {
					handler.sendEmptyMessage(1);
				}
			}


		}, devs);
	}
}
