package com.video.mjpg;

/**
 * Stands in for the native JPEG decoder (a JNI library). Only its release is called: MJPEG
 * frames are decoded through LysH264Decode.initEx(3), so this one holds nothing to free.
 */
public class JpgDecode {
	public void Cleanup() {
	}
}
