package com.Player.web.websocket;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Request texts of the web API: {"h":{"c":command},"b":{arguments}}. Calls made for a logged-in
 * user carry the client_id it logged in with.
 */
public class TextRequest {

	static String request(int cmd, Object... args) {
		JSONObject h = new JSONObject();
		h.put("c", cmd);
		JSONObject b = new JSONObject(true);
		for (int i = 0; i < args.length; i += 2) {
			b.put((String) args[i], args[i + 1]);
		}
		JSONObject request = new JSONObject(true);
		request.put("h", h);
		request.put("b", b);
		return request.toJSONString();
	}

	public static String getServer1(int cmd, String custom_flag, String client_id, int client_type, String client_ver) {
		return request(cmd, "custom_flag", custom_flag, "client_id", client_id, "client_type", client_type,
				"client_ver", client_ver);
	}

	public static String login(int cmd, String user_id, String user_pwd, String custom_flag, int client_type,
			String client_id, String client_ver) {
		return request(cmd, "user_id", user_id, "user_pwd", user_pwd, "custom_flag", custom_flag, "client_type",
				client_type, "client_id", client_id, "client_ver", client_ver);
	}

	public static String queryUserInfo(int cmd, String user_id, String custom_flag, int client_type, String client_id) {
		return request(cmd, "user_id", user_id, "custom_flag", custom_flag, "client_type", client_type, "client_id",
				client_id);
	}

	public static String resetPasswordContent(int cmd, String user_id, String client_id) {
		return request(cmd, "user_id", user_id, "client_id", client_id);
	}

	public static String getDevStateContent(int cmd, String custom_flag, List<String> dev_ids) {
		return request(cmd, "custom_flag", custom_flag, "dev_ids", dev_ids);
	}

	public static String setUserPush(int cmd, int enable, String client_id, int client_type, int push_lang_type,
			String push_token, String custom_flag, int push_type, int push_flag, boolean unbind_other) {
		return request(cmd, "enable", enable, "client_id", client_id, "client_type", client_type, "push_lang_type",
				push_lang_type, "push_token", push_token, "custom_flag", custom_flag, "push_type", push_type,
				"push_flag", push_flag, "unbind_other", unbind_other);
	}

	public static String registeredUser(int cmd, String user_id, String user_pwd, String email, String nick_name,
			String phone, String id_card, String custom_flag, String client_id) {
		return request(cmd, "user_id", user_id, "user_pwd", user_pwd, "email", email, "nick_name", nick_name,
				"phone", phone, "id_card", id_card, "custom_flag", custom_flag, "client_id", client_id);
	}

	public static String logout(int cmd, String client_id, int logout_type) {
		return request(cmd, "client_id", client_id, "logout_type", logout_type);
	}

	public static String modifyUserPassword(int cmd, String client_id, String old_pwd, String new_pwd) {
		return request(cmd, "client_id", client_id, "old_pwd", old_pwd, "new_pwd", new_pwd);
	}

	public static String getNodeList(int cmd, String client_id, int node_id, int page, int page_size) {
		return request(cmd, "client_id", client_id, "node_id", node_id, "page", page, "page_size", page_size);
	}

	public static String deleteNodeInfo(int cmd, String client_id, String node_id, int node_type, int id_type) {
		return request(cmd, "client_id", client_id, "node_id", node_id, "node_type", node_type, "id_type", id_type);
	}

	public static String getServerList(int cmd, String custom_flag, String client_id) {
		return request(cmd, "custom_flag", custom_flag, "client_id", client_id);
	}

	public static String alarmSettings(int cmd, String client_id, int enable, String push_token, int[] alarm_events,
			String[] dev_ids) {
		return request(cmd, "client_id", client_id, "enable", enable, "push_token", push_token, "alarm_events",
				alarm_events, "dev_ids", dev_ids);
	}

	public static String queryAlarmSettings(int cmd, String client_id, String dev_id) {
		return request(cmd, "client_id", client_id, "dev_id", dev_id);
	}

	/** An empty alarm_id deletes every alarm of the user. */
	public static String deleteAlarm(int cmd, String client_id, String alarm_id) {
		return request(cmd, "client_id", client_id, "alarm_id", alarm_id);
	}
}
