package com.mp4.maker;

/**
 * A frame made ready for the MP4 file: type 0 key frame, 1 other.
 */
public class SourceFrame {
	public int type;
	public byte[] iData;

	public SourceFrame() {
	}
}
