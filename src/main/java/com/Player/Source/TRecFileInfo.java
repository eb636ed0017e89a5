package com.Player.Source;

/**
 * A recording to play by time, handed to a source.
 */
public class TRecFileInfo {
	public int iBeginYear, iBeginMonth, iBeginDay, iBeginHour, iBeginMinute, iBeginSecond;
	public int iEndYear, iEndMonth, iEndDay, iEndHour, iEndMinute, iEndSecond;
	public int iFileSize;
	public int iFileType;
	public int iParam1;
	public int iParam2;
	public String sFileName;

	public TRecFileInfo() {
	}
}
