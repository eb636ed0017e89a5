package com.Player.web.response;

/**
 * 服务器列表
 */
public class ResponseGetServerList {
	public Header h;
	public Body b;

	public static class Body {
		public ServerListInfo[] srvs;
	}
}
