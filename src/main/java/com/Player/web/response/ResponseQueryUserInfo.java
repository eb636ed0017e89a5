package com.Player.web.response;

public class ResponseQueryUserInfo {
	public Header h;
}
