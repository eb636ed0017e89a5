package com.Player.Source;

/**
 * A recording on a device, as a search returns it.
 */
public class TVideoFile {
	public int Channel;
	public short syear, smonth;
	public byte sday, shour, sminute, ssecond;
	public short eyear, emonth;
	public byte eday, ehour, eminute, esecond;
	public String FileName;
	public int nFileSize;
	public int nFileType;
	public int nParam1;
	public int nParam2;

	public TVideoFile() {
	}
}
