/*
 * Date-time holder: year and month as short, day through second as byte.
 */
package com.Player.Source;

public class Date_Time {
	public short year;
	public short month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;

	public Date_Time() {
	}
}
