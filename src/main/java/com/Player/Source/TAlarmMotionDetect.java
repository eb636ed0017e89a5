/*
 * Motion detection settings filled or sent by SourceInterface's AlarmMotion calls.
 */
package com.Player.Source;

public class TAlarmMotionDetect {
	public int bIfEnable;// 0/1
	public int iLevel;// sensitivity, 0 = none

	public TAlarmMotionDetect() {
	}
}
