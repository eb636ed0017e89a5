package com.video.h264;

import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.OnFrameListenter;

import java.nio.ByteBuffer;

/**
 * DecodeGlDisplay for an ImageView: the same decoding, audio, talk-back and recording, with each
 * picture turned from I420 into RGB in DisplayHandler.pRGBBuffer and shown by DisplayHandler on
 * the player's thread. Snapshots save the picture shown.
 */
public class DecodeDisplay extends DecodeGlDisplay {
	private DisplayHandler displayHandler = null;
	private YuvDecode myYuvDecode = new YuvDecode();

	public DecodeDisplay(OnFrameListenter listenter) {
		super(listenter);
	}

	/**
	 * Runs on the looper of the thread that built the PlayerCore, where DisplayHandler has to be
	 * built.
	 */
	@Override
	public void Play() {
		displayHandler = new DisplayHandler((PlayerCore) playercore, (ImageView) mImageView);
		super.Play();
	}

	@Override
	public void Stop() throws InterruptedException {
		super.Stop();
		// Null when Play was never called.
		if (displayHandler != null) {
			displayHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * RGB_565 (2 bytes a pixel) when FMT_RGB is FMT_RGB565 or DisplayMode is 1, else RGBA (4
	 * bytes). The buffer only grows, so a picture still queued at an older size finds enough bytes.
	 */
	@Override
	void displayView(byte[] yuv, int w, int h) {
		int fmt = playercore.DisplayMode == 1 ? PlayerCore.FMT_RGB565 : playercore.FMT_RGB;
		// 640x480 takes 614400 bytes as RGB_565 and 1228800 as RGBA.
		int size = w * h * (fmt == PlayerCore.FMT_RGB565 ? 2 : 4);
		if (displayHandler.pRGBBuffer == null || displayHandler.pRGBBuffer.capacity() < size) {
			displayHandler.pRGBBuffer = ByteBuffer.allocate(size);
		}
		// Writes while holding the buffer's lock, so a reader that locks the same buffer sees
		// whole pictures.
		synchronized (displayHandler.pRGBBuffer) {
			myYuvDecode.YuvToRgb(yuv, w, h, displayHandler.pRGBBuffer, fmt);
		}
		// Message 1 carries the width in arg1 and the height in arg2.
		displayHandler.sendMessage(displayHandler.obtainMessage(1, w, h));
	}

	@Override
	void isSnap() {
		// The snapshot takes the bitmap DisplayHandler holds before the base class handles the
		// snap.
		if (playercore.GetIsSnapPicture() && displayHandler != null) {
			bm = displayHandler.bm;
		}
		super.isSnap();
	}
}
