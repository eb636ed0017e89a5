/*
 * Date and time with a 1-based month, as SeekTimeBar converts it. toString joins the fields
 * without zero padding, so single-digit values print as one digit.
 */
package com.Player.Source;

public class TDateTime {
	public int iYear;
	public int iMonth;
	public int iDay;
	public int iHour;
	public int iMinute;
	public int iSecond;

	public TDateTime() {
	}

	@Override
	public String toString() {
		return iYear + "-" + iMonth + "-" + iDay + " " + iHour + ":" + iMinute + ":" + iSecond;
	}
}
