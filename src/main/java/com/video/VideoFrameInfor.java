package com.video;

/**
 * Size of a decoded picture and the bytes of I420 written for it.
 */
public class VideoFrameInfor {
	public int VideoWidth;
	public int VideoHeight;
	/**
	 * Packed I420 of even w x h is w*h*3/2 bytes, so 352x288 gives 152064.
	 */
	public int DecodeLength;

	public VideoFrameInfor() {
	}
}
