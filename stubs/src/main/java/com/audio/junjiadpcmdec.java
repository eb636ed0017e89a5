package com.audio;

import java.nio.ByteBuffer;

/**
 * Stands in for the native ADPCM codec of the vendor's battery cameras ("ADPCM_DJ", a JNI
 * library) whose framing is not known: plain IMA ADPCM with no block header, the predictor and
 * step index running on from frame to frame, 4-bit codes low nibble first, to and from signed
 * 16-bit little-endian PCM.
 */
public class junjiadpcmdec {
	private adpcmdec decoder = new adpcmdec();
	private adpcmdec encoder = new adpcmdec();

	public junjiadpcmdec() {
	}

	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
		int o = 0;
		for (int i = in.position(); i < in.limit(); i++) {
			int b = in.get(i);
			o = adpcmdec.putSample(out, o, decoder.decode(b & 0x0f));
			o = adpcmdec.putSample(out, o, decoder.decode(b >> 4 & 0x0f));
		}
		return o;
	}

	public int EncodeOneFrame(ByteBuffer in, ByteBuffer out) {
		int n = in.remaining() / 4;
		for (int i = 0; i < n; i++) {
			int p = in.position() + 4 * i;
			int lo = encoder.encode((short) ((in.get(p) & 0xff) | in.get(p + 1) << 8));
			int hi = encoder.encode((short) ((in.get(p + 2) & 0xff) | in.get(p + 3) << 8));
			out.put(i, (byte) (lo | hi << 4));
		}
		return n;
	}
}
