/*
 * Empty settings object for SourceInterface's alarm probe get and set calls.
 */
package com.Player.Source;

public class TAlarmProbe {
	public TAlarmProbe() {
	}
}
