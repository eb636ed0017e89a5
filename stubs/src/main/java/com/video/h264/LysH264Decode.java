package com.video.h264;

import com.video.VideoFrameInfor;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.mjpeg.JpegDecoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoDecoder;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;

import java.nio.ByteBuffer;

/**
 * Stands in for the native video decoder (a JNI library): hands each frame on to jcodec, H.264
 * (codec 0) through H264Decoder and MJPEG (codec 2/3) through JpegDecoder, and keeps the last
 * picture as packed I420. jcodec's samples are signed, so 128 is added to each.
 */
public class LysH264Decode implements H264DecodeInterface {
	private VideoDecoder decoder;
	private byte[][] planes;
	private byte[] yuv;
	private int width, height;

	public LysH264Decode() {
	}

	/**
	 * -1 for the codecs jcodec cannot decode here (1 and 4).
	 */
	public int initEx(int codec) {
		if (codec == 0) {
			decoder = new H264Decoder();
		} else if (codec == 2 || codec == 3) {
			decoder = new JpegDecoder();
		} else {
			return -1;
		}
		return 0;
	}

	public int DecodeOneFrameEx(ByteBuffer in, int len) {
		if (decoder == null) {
			return 0;
		}
		ByteBuffer frame = in.duplicate();
		frame.limit(frame.position() + len);
		if (decoder instanceof JpegDecoder || hasSps(frame)) {
			VideoCodecMeta meta = decoder.getCodecMeta(frame.duplicate());
			if (meta != null) {
				Size size = meta.getSize();
				int luma = (size.getWidth() + 15 & ~15) * (size.getHeight() + 15 & ~15);
				if (planes == null || planes[0].length < luma) {
					planes = new byte[][] { new byte[luma], new byte[luma], new byte[luma] };
				}
			}
		}
		if (planes == null) {
			return 0;
		}
		Picture pic;
		try {
			pic = decoder.decodeFrame(frame, planes);
		} catch (RuntimeException e) {
			return 0;
		}
		if (pic == null) {
			return 0;
		}
		toI420(pic);
		return len;
	}

	/**
	 * Whether an H.264 frame carries a sequence parameter set (NAL type 7), which gives its size.
	 */
	private static boolean hasSps(ByteBuffer frame) {
		for (int i = frame.position(); i + 3 < frame.limit() && i < frame.position() + 64; i++) {
			if (frame.get(i) == 0 && frame.get(i + 1) == 0 && frame.get(i + 2) == 1) {
				return (frame.get(i + 3) & 0x1f) == 7;
			}
		}
		return false;
	}

	/**
	 * Crops the picture (to even sizes) and samples any chroma layout down to 4:2:0.
	 */
	private void toI420(Picture pic) {
		int x0 = pic.getCrop() == null ? 0 : pic.getCrop().getX();
		int y0 = pic.getCrop() == null ? 0 : pic.getCrop().getY();
		int w = pic.getCroppedWidth() & ~1;
		int h = pic.getCroppedHeight() & ~1;
		if (yuv == null || yuv.length != w * h * 3 / 2) {
			yuv = new byte[w * h * 3 / 2];
		}
		byte[] y = pic.getPlaneData(0);
		int stride = pic.getPlaneWidth(0);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				yuv[j * w + i] = (byte) (y[(y0 + j) * stride + x0 + i] + 128);
			}
		}
		int off = w * h;
		for (int p = 1; p < 3; p++) {
			byte[] c = pic.getPlaneData(p);
			int cw = pic.getPlaneWidth(p);
			int sx = pic.getPlaneWidth(0) / cw;
			int sy = pic.getPlaneHeight(0) / pic.getPlaneHeight(p);
			for (int j = 0; j < h / 2; j++) {
				for (int i = 0; i < w / 2; i++) {
					yuv[off++] = (byte) (c[((y0 + j * 2) / sy) * cw + (x0 + i * 2) / sx] + 128);
				}
			}
		}
		width = w;
		height = h;
	}

	public int GetPictureWidth() {
		return width;
	}

	public int GetPictureHeight() {
		return height;
	}

	public VideoFrameInfor GetYuv(ByteBuffer out) {
		if (yuv == null || out.capacity() < yuv.length) {
			return null;
		}
		System.arraycopy(yuv, 0, out.array(), 0, yuv.length);
		VideoFrameInfor info = new VideoFrameInfor();
		info.VideoWidth = width;
		info.VideoHeight = height;
		info.DecodeLength = yuv.length;
		return info;
	}

	public void destroy() {
		decoder = null;
		planes = null;
		yuv = null;
	}
}
