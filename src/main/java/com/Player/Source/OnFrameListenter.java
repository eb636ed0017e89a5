package com.Player.Source;

public interface OnFrameListenter {
	/**
	 * A decoded picture as three planes, with the encoded frame it came from.
	 */
	public void onFrameDisplay(int width, int height, byte[] y, byte[] u, byte[] v, byte[] encoded);

	/**
	 * A decoded picture as packed I420; null when playing stops.
	 */
	public void onFrameYUVDisplay(byte[] yuv, int width, int height);
}
