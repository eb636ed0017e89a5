package com.Player.Source;

import com.Player.web.response.AlarmSettingsInfo;

/**
 * A device's alarm push setting.
 */
public class TAlarmSetInfor {
	public int bIfSetAlarm;// 1 alarms are pushed to the phone

	public TAlarmSetInfor() {
	}

	/**
	 * From the cloud's alarm settings of one device.
	 */
	public static TAlarmSetInfor toTAlarmSetInfor(AlarmSettingsInfo info) {
		TAlarmSetInfor ret = new TAlarmSetInfor();
		// enable is copied as it is. Utils.showIfNotify tests for exactly 1.
		ret.bIfSetAlarm = info.enable;
		return ret;
	}
}
