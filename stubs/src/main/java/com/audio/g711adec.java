package com.audio;

import java.nio.ByteBuffer;

/**
 * Stands in for the native G.711 codec (a JNI library), written from ITU-T G.711 A-law: one
 * byte a sample, to and from signed 16-bit little-endian PCM.
 */
public class g711adec {
	private static final int[] SEG_END = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };

	public g711adec() {
	}

	/**
	 * A-law bytes from in's position to its limit; PCM written into out from index 0. Returns
	 * the PCM byte count.
	 */
	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
		int n = in.remaining();
		for (int i = 0; i < n; i++) {
			int pcm = alaw2linear(in.get(in.position() + i));
			out.put(2 * i, (byte) pcm);
			out.put(2 * i + 1, (byte) (pcm >> 8));
		}
		return 2 * n;
	}

	/**
	 * PCM from in's position to its limit; A-law written into out from index 0. Returns the A-law
	 * byte count.
	 */
	public int EncodeOneFrame(ByteBuffer in, ByteBuffer out) {
		int n = in.remaining() / 2;
		for (int i = 0; i < n; i++) {
			int p = in.position() + 2 * i;
			out.put(i, linear2alaw((short) ((in.get(p) & 0xff) | in.get(p + 1) << 8)));
		}
		return n;
	}

	static int alaw2linear(byte a) {
		int v = a ^ 0x55;
		int t = (v & 0x0f) << 4;
		int seg = (v & 0x70) >> 4;
		if (seg == 0) {
			t += 8;
		} else {
			t = (t + 0x108) << (seg - 1);
		}
		return (v & 0x80) != 0 ? t : -t;
	}

	static byte linear2alaw(short pcm) {
		int v = pcm >> 3;
		int mask;
		if (v >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			v = -v - 1;
		}
		int seg = 0;
		while (seg < 8 && v > SEG_END[seg]) {
			seg++;
		}
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		int a = seg << 4 | (seg < 2 ? v >> 1 : v >> seg) & 0x0f;
		return (byte) (a ^ mask);
	}
}
