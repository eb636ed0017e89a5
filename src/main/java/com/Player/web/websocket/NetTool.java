package com.Player.web.websocket;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetTool {
	public static int CONNECT_TIME_OUT = 3 * 1000;

	/**
	 * 解析主机并探测端口
	 * 
	 * @return 第一个能连上的IP地址，都连不上时返回空串
	 */
	public static String HostConnectable(String host, int port) {
		try {
			for (InetAddress address : InetAddress.getAllByName(host)) {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(address, port), CONNECT_TIME_OUT);
					return address.getHostAddress();
				} catch (Exception e) {
				} finally {
					socket.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
