/*
 * A source's channel number and stream type, as returned by CameraQueryChInfo.
 */
package com.Player.Source;

public class TDevNodeInfor {
	public int iChNo;
	public int streamtype;

	public TDevNodeInfor() {
	}
}
