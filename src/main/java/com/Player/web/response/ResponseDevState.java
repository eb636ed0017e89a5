package com.Player.web.response;

import java.util.List;

/**
 * 设备在线状态
 */
public class ResponseDevState {
	public Header h;
	public Body b;

	public static class Body {
		public List<DevState> devs;
	}
}
