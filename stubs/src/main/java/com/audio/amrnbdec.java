package com.audio;

import java.nio.ByteBuffer;

/**
 * Stands in for the native AMR-NB decoder (a JNI library; no Java decoder is served). It walks
 * the frames of the packet (RFC 4867 storage format: a table-of-contents byte, then the frame
 * bits for its frame type) and gives 20 ms of silence at 8 kHz (320 bytes) for each.
 */
public class amrnbdec {
	static final int[] FRAME_BYTES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	public amrnbdec() {
	}

	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
		return silence(in, out, FRAME_BYTES, 320);
	}

	static int silence(ByteBuffer in, ByteBuffer out, int[] frameBytes, int pcmBytes) {
		int o = 0;
		for (int i = in.position(); i < in.limit(); i += 1 + frameBytes[in.get(i) >> 3 & 0x0f]) {
			for (int j = 0; j < pcmBytes; j++) {
				out.put(o++, (byte) 0);
			}
		}
		return o;
	}

	public void Cleanup() {
	}
}
