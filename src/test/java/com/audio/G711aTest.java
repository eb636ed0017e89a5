package com.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * The G.711 A-law codec that carries the camera's sound and the talk-back: every code decodes to
 * its level and encodes back to itself, and any sample comes back within half a step of its
 * segment.
 */
public class G711aTest {

	@Test
	public void aLawRoundTrip() {
		g711adec codec = new g711adec();
		ByteBuffer codes = ByteBuffer.allocate(256);
		for (int i = 0; i < 256; i++) {
			codes.put(i, (byte) i);
		}
		ByteBuffer pcm = ByteBuffer.allocate(512);
		assertEquals(512, codec.DecodeOneFrame(codes, pcm));
		ByteBuffer again = ByteBuffer.allocate(256);
		assertEquals(256, codec.EncodeOneFrame(pcm, again));
		assertEquals(codes, again);

		ByteBuffer ramp = ByteBuffer.allocate(2 * 65536);
		for (int s = -32768; s < 32768; s++) {
			ramp.put(2 * (s + 32768), (byte) s).put(2 * (s + 32768) + 1, (byte) (s >> 8));
		}
		ByteBuffer alaw = ByteBuffer.allocate(65536);
		ByteBuffer back = ByteBuffer.allocate(2 * 65536);
		codec.DecodeOneFrame(ByteBuffer.wrap(alaw.array(), 0, codec.EncodeOneFrame(ramp, alaw)), back);
		for (int s = -32768; s < 32768; s++) {
			int i = 2 * (s + 32768);
			int decoded = (short) ((back.get(i) & 0xff) | back.get(i + 1) << 8);
			// steps are 16 up to 512, then double each segment up to 1024 above 16384
			int step = Math.max(16, Integer.highestOneBit(Math.abs(s) | 1) >> 4);
			assertTrue(s + " -> " + decoded, Math.abs(decoded - s) <= step / 2 + 8);
		}
	}
}
