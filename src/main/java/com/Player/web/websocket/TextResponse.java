package com.Player.web.websocket;

import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer1;
import com.alibaba.fastjson.JSON;

/**
 * Reply texts of the web API: {"h":{"e":code},"b":{...}}.
 */
public class TextResponse {

	public static ResponseServer1 getServer1(int cmd, String response) {
		return JSON.parseObject(response, ResponseServer1.class);
	}

	public static ResponseCommon responseWithNoData(String response) {
		return JSON.parseObject(response, ResponseCommon.class);
	}

	public static ResponseQueryUserInfo queryUserInfo(String response) {
		return JSON.parseObject(response, ResponseQueryUserInfo.class);
	}
}
