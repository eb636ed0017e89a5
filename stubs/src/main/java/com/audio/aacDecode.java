package com.audio;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.model.AudioBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for the native AAC decoder (a JNI library): hands ADTS frames on to jcodec's
 * AACDecoder, set up from the first frame's header. Its 16-bit output is mixed down to mono
 * little-endian for the player's mono track.
 */
public class aacDecode {
	private AACDecoder decoder;

	public aacDecode() {
	}

	/**
	 * PCM written into out from index 0, at most maxOut bytes; 0 when the frame does not decode.
	 */
	public int DecodeOneFrame(ByteBuffer in, ByteBuffer out, int maxOut) {
		try {
			if (decoder == null) {
				decoder = new AACDecoder(in.duplicate());
			}
			AudioBuffer pcm = decoder.decodeFrame(in.duplicate(), null);
			ByteBuffer data = pcm.getData();
			data.order(pcm.getFormat().isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
			int channels = pcm.getFormat().getChannels();
			int n = Math.min(data.remaining() / channels, maxOut) & ~1;
			for (int i = 0; i < n; i += 2) {
				int s = 0;
				for (int c = 0; c < channels; c++) {
					s += data.getShort(data.position() + i * channels + 2 * c);
				}
				adpcmdec.putSample(out, i, s / channels);
			}
			return n;
		} catch (Exception e) {
			return 0;
		}
	}

	public void Cleanup() {
		decoder = null;
	}
}
