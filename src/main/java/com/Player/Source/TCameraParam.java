/*
 * Camera parameters, here only a flip flag, for CameraGet/SetCameraParam calls.
 */
package com.Player.Source;

public class TCameraParam {
	public int iIfPictureFlip;// 0/1

	public TCameraParam() {
	}
}
