package com.audio;

import java.nio.ByteBuffer;

/**
 * Stands in for the native ADPCM decoder (a JNI library), written from the IMA/DVI ADPCM
 * recommendation: each frame is one block, a 4-byte header (first sample as signed 16-bit
 * little-endian, step index, a reserved byte) then 4-bit codes, low nibble first. Output is
 * signed 16-bit little-endian PCM.
 */
public class adpcmdec {
	static final int[] INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
	static final int[] STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34,
			37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253,
			279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411,
			1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894,
			6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385,
			24623, 27086, 29794, 32767 };

	int predictor = 0;
	int index = 0;

	public adpcmdec() {
	}

	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
		int p = in.position();
		int end = in.limit();
		predictor = (short) ((in.get(p) & 0xff) | in.get(p + 1) << 8);
		index = Math.min(Math.max(in.get(p + 2), 0), 88);
		int o = 0;
		o = putSample(out, o, predictor);
		for (int i = p + 4; i < end; i++) {
			int b = in.get(i);
			o = putSample(out, o, decode(b & 0x0f));
			o = putSample(out, o, decode(b >> 4 & 0x0f));
		}
		return o;
	}

	static int putSample(ByteBuffer out, int o, int s) {
		out.put(o, (byte) s);
		out.put(o + 1, (byte) (s >> 8));
		return o + 2;
	}

	/**
	 * One 4-bit code to the next sample, moving the predictor and step index.
	 */
	int decode(int code) {
		int step = STEP_TABLE[index];
		int diff = step >> 3;
		if ((code & 4) != 0)
			diff += step;
		if ((code & 2) != 0)
			diff += step >> 1;
		if ((code & 1) != 0)
			diff += step >> 2;
		predictor += (code & 8) != 0 ? -diff : diff;
		predictor = Math.min(Math.max(predictor, -32768), 32767);
		index = Math.min(Math.max(index + INDEX_TABLE[code], 0), 88);
		return predictor;
	}

	/**
	 * One sample to its 4-bit code, moving the predictor and step index as the decoder will.
	 */
	int encode(int sample) {
		int diff = sample - predictor;
		int code = 0;
		if (diff < 0) {
			code = 8;
			diff = -diff;
		}
		int step = STEP_TABLE[index];
		if (diff >= step) {
			code |= 4;
			diff -= step;
		}
		if (diff >= step >> 1) {
			code |= 2;
			diff -= step >> 1;
		}
		if (diff >= step >> 2) {
			code |= 1;
		}
		decode(code);
		return code;
	}
}
