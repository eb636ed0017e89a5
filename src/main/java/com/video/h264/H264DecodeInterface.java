package com.video.h264;

import com.video.VideoFrameInfor;

import java.nio.ByteBuffer;

/**
 * A video decoder: one whole frame in, one picture out.
 */
public interface H264DecodeInterface {
	/**
	 * Prepares the decoder for a codec; -1 when it cannot.
	 */
	public int initEx(int codec);

	/**
	 * Decodes the first len bytes of in; > 0 when a picture came out.
	 */
	public int DecodeOneFrameEx(ByteBuffer in, int len);

	public int GetPictureWidth();

	public int GetPictureHeight();

	/**
	 * Writes the last picture as packed I420 into out.array() from index 0.
	 */
	public VideoFrameInfor GetYuv(ByteBuffer out);

	public void destroy();
}
