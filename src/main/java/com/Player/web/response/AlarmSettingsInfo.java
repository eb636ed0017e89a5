package com.Player.web.response;

/**
 * Alarm push setting of one device: enable 1 pushes the listed alarm events.
 */
public class AlarmSettingsInfo {
	public String dev_id;
	public int enable;
	public int[] alarm_events;
}
