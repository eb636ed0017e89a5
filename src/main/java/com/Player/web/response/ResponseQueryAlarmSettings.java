package com.Player.web.response;

/**
 * 报警推送设置
 */
public class ResponseQueryAlarmSettings {
	public Header h;
	public Body b;

	public static class Body {
		public AlarmSettingsInfo[] devs;
	}
}
