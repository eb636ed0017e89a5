package com.Player.web.response;

public class DevState {
	public String dev_id;
	public int state;// 1 在线
}
