package com.Player.web.response;

import java.util.List;

/**
 * 设备列表
 */
public class ResponseDevList {
	public Header h;
	public Body b;

	public static class Body {
		public List<DevItemInfo> nodes;
	}
}
