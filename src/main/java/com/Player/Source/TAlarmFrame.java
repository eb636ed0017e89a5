package com.Player.Source;

/**
 * An alarm a device raised: which device, the alarm's id, its type and when (ms since 1970).
 */
public class TAlarmFrame {
	public String sDevId;
	public String sAlarmId;
	public int iAlarmType;
	/**
	 * Milliseconds since 1970 do not fit in an int.
	 */
	public long lAlarmTime;

	public TAlarmFrame() {
	}
}
