package com.Player.web.response;

/**
 * Best server reply as the screens read it.
 */
public class ResponseServer {
	public Header h;
	public ResponseServerBody1 b;
}
