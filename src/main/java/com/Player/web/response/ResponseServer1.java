package com.Player.web.response;

/**
 * Best server reply, also the saved server record (with the day it was saved and the host it came
 * from).
 */
public class ResponseServer1 extends ResponseServer {
	public int month;
	public int day;
	public String host;
	public boolean isSelect;
	public String userName;

	public ResponseServer1() {
	}
}
