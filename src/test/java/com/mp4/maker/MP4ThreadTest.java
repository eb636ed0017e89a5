package com.mp4.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A recording: H.264 frames in, an MP4 file out that a stock MP4 parser and decoder read back.
 */
public class MP4ThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesPlayableMp4() throws Exception {
		int w = 64, h = 48, frames = 12;
		H264Encoder encoder = H264Encoder.createH264Encoder();
		encoder.setKeyInterval(5);
		MP4Thread mp4 = new MP4Thread();
		mp4.initMP4Writer(w, h, 10, tmp.newFile("rec.tmp").getPath());
		Picture pic = Picture.create(w, h, ColorSpace.YUV420J);
		for (int i = 0; i < frames; i++) {
			byte[] y = pic.getPlaneData(0);
			for (int p = 0; p < y.length; p++)
				y[p] = (byte) ((p % w + i * 4) * 2 - 128);
			ByteBuffer out = encoder.encodeFrame(pic, ByteBuffer.allocate(w * h * 4)).getData();
			byte[] frame = new byte[out.remaining()];
			out.get(frame);
			mp4.writeQueue(frame);
		}
		File file = tmp.newFile("rec.mp4");
		assertEquals(true, mp4.WriteMP4(file.getPath()));

		DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file)).getVideoTrack();
		DemuxerTrackMeta meta = track.getMeta();
		assertEquals(frames, meta.getTotalFrames());
		assertEquals(w, meta.getVideoCodecMeta().getSize().getWidth());
		H264Decoder decoder = H264Decoder.createH264DecoderFromCodecPrivate(meta.getCodecPrivate());
		int decoded = 0;
		for (Packet packet; (packet = track.nextFrame()) != null; decoded++)
			assertNotNull(decoder.decodeFrame(packet.getData(), Picture.create(w, h, ColorSpace.YUV420J).getData()));
		assertEquals(frames, decoded);
	}
}
