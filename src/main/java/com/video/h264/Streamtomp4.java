package com.video.h264;

import com.mp4.maker.MP4Thread;
import com.mp4.maker.OWSPUtil;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Joins the temporary files of MP4make into an .mp4 through the project's muxer, MP4Thread with
 * MP4Chunk. The video file holds the H.264 frames back to back (Annex-B), the video timestamp
 * file one big-endian int (ms) a frame. The muxer writes a video track only, so the audio file is
 * dropped; the audio and timestamp files are deleted once read, MP4make deletes the video file.
 */
public class Streamtomp4 {

	/**
	 * @return 0 when the .mp4 was written, -1 otherwise (an MJPEG recording, which the muxer
	 *         cannot hold, or no frame)
	 */
	public static int writemp4Ex(String videoFile, String audioFile, String videoTsFile, String audioTsFile,
			String mp4File) {
		int ret = -1;
		try {
			MP4Thread mp4Thread = new MP4Thread();
			// A first size and rate for the temporary file. SetMP4WHF sets the real ones once all
			// frames are read.
			if (mp4Thread.initMP4Writer(352, 288, 15, mp4File + ".tmp")) {
				int[] size = writeFrames(videoFile, mp4Thread);
				if (size != null) {
					// The size comes from the first SPS, so it is only known after every frame is
					// queued.
					mp4Thread.SetMP4WHF(size[0], size[1], frameRate(videoTsFile));
					ret = mp4Thread.WriteMP4(mp4File) ? 0 : -1;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The side files are deleted on every outcome, also after an IOException.
		new File(mp4File + ".tmp").delete();
		new File(audioFile).delete();
		new File(videoTsFile).delete();
		new File(audioTsFile).delete();
		return ret;
	}

	/**
	 * Cuts the stream into frames (access units) and queues each: a new frame starts at a
	 * parameter set, SEI or delimiter after a slice, or at a slice whose first macroblock is 0.
	 * Returns the picture size from the first SPS, or null.
	 */
	private static int[] writeFrames(String videoFile, MP4Thread mp4Thread) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(videoFile));
		int[] size = null;
		try {
			// Lets reset() re-read the four bytes when they are not the tag, also after a short
			// read.
			in.mark(4);
			byte[] tag = new byte[4];
			if (in.read(tag) == 4 && new String(tag, "ISO-8859-1").equals("mjpg")) {
				return null;
			}
			in.reset();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			boolean hasSlice = false;
			int zeros = 0;
			int b;
			while ((b = in.read()) != -1) {
				frame.write(b);
				// Only four-byte start codes (three or more zeros, then 01) split frames; 00 00 01
				// stays inside a frame.
				if (b == 1 && zeros >= 3) {
					// Peeks the NAL header and the byte after it without consuming them. At end of
					// file read gives -1, type 31, so no slice.
					in.mark(2);
					int type = in.read() & 0x1f;
					int next = in.read();
					in.reset();
					boolean slice = type == 1 || type == 5;
					// A first_mb_in_slice of 0 is coded as the single ue(v) bit '1', so the top
					// bit of the next byte marks a new picture.
					if (hasSlice && (!slice || (next & 0x80) != 0)) {
						// The four start code bytes just read belong to the next frame, so they
						// are cut here and written back below.
						size = queue(frame.toByteArray(), frame.size() - 4, mp4Thread, size);
						frame.reset();
						frame.write(new byte[] { 0, 0, 0, 1 });
						hasSlice = false;
					}
					hasSlice |= slice;
				}
				zeros = b == 0 ? zeros + 1 : 0;
			}
			// The last frame has no start code after it, so it is queued whole.
			if (hasSlice) {
				size = queue(frame.toByteArray(), frame.size(), mp4Thread, size);
			}
		} finally {
			in.close();
		}
		return size;
	}

	private static int[] queue(byte[] data, int len, MP4Thread mp4Thread, int[] size) throws IOException {
		byte[] frame = new byte[len];
		System.arraycopy(data, 0, frame, 0, len);
		// Byte 4 is the NAL header after a four-byte start code, and type 7 is an SPS.
		if (size == null && frame.length > 4 && (frame[4] & 0x1f) == 7) {
			ByteBuffer sps = ByteBuffer.wrap(frame, 5, OWSPUtil.getNalLen(frame, 4) - 1).slice();
			// Removes the 03 bytes inserted after 00 00 before the SPS is parsed.
			H264Utils.unescapeNAL(sps);
			size = pictureSize(SeqParameterSet.read(sps));
		}
		mp4Thread.writeQueue(frame);
		return size;
	}

	private static int[] pictureSize(SeqParameterSet sps) {
		// 120 macroblocks wide gives 1920. 68 high gives 1088, and a bottom crop of 4 takes 2*4
		// off: 1080. Crop units of 2 assume 4:2:0.
		int width = (sps.picWidthInMbsMinus1 + 1) * 16;
		int height = SeqParameterSet.getPicHeightInMbs(sps) * 16;
		if (sps.frameCroppingFlag) {
			width -= 2 * (sps.frameCropLeftOffset + sps.frameCropRightOffset);
			height -= 2 * (sps.frameMbsOnlyFlag ? 1 : 2) * (sps.frameCropTopOffset + sps.frameCropBottomOffset);
		}
		return new int[] { width, height };
	}

	/**
	 * Frames a second from the first and last timestamps; 15, MP4make's default, without two of
	 * them.
	 */
	private static int frameRate(String videoTsFile) {
		int count = 0;
		int first = 0, last = 0;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(videoTsFile)));
			try {
				while (true) {
					// readInt takes four bytes big-endian. The loop ends on EOFException, also for
					// a cut-off last value.
					last = in.readInt();
					if (count++ == 0) {
						first = last;
					}
				}
			} catch (EOFException e) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (count < 2 || last <= first) {
			return 15;
		}
		// 301 stamps from 0 to 20000 ms give 300 * 1000 / 20000 = 15. Three stamps over 10000 ms
		// round to 0, hence the floor of 1.
		return Math.max(1, Math.round((count - 1) * 1000f / (last - first)));
	}
}
