/*
 * An alarm type's name; copy returns a new instance holding the same name.
 */
package com.Player.Source;

public class TDevAlarmEvent {
	public String alarmName;

	public TDevAlarmEvent() {
	}

	public static TDevAlarmEvent copy(TDevAlarmEvent info) {
		TDevAlarmEvent ret = new TDevAlarmEvent();
		ret.alarmName = info.alarmName;
		return ret;
	}
}
