package com.Player.web.websocket;

/**
 * Web API address parts: HTTP + host + ":" + PORT + "/umeye_api".
 */
public class WebRequest {
	public static final String HTTP = "http://";
	public static final int PORT = 8888;
}
