package com.audio;

import java.nio.ByteBuffer;

/**
 * Stands in for the native AMR-WB decoder (a JNI library; no Java decoder is served). It walks
 * the frames of the packet (RFC 4867 storage format: a table-of-contents byte, then the frame
 * bits for its frame type) and gives 20 ms of silence at 16 kHz (640 bytes) for each.
 */
public class amrwbdec {
	static final int[] FRAME_BYTES = { 17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0 };

	public amrwbdec() {
	}

	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
		return amrnbdec.silence(in, out, FRAME_BYTES, 640);
	}

	public void Cleanup() {
	}
}
