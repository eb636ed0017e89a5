package com.Player.web.websocket;

import android.os.Handler;
import android.text.TextUtils;

/**
 * Probes ip:port and sends what 1 to the handler when it answers, 0 otherwise.
 */
public class HostConnectableRunable implements Runnable {
	String ip;
	int port;
	Handler handler;

	public HostConnectableRunable(String ip, int port, Handler handler) {
		this.ip = ip;
		this.port = port;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(TextUtils.isEmpty(NetTool.HostConnectable(ip, port)) ? 0 : 1);
	}
}
