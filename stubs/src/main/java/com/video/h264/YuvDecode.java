package com.video.h264;

import java.nio.ByteBuffer;

/**
 * Stands in for the native YUV to RGB converter (a JNI library) that fills DisplayHandler's
 * pRGBBuffer: packed I420 to RGB_565 (fmt 1, native little-endian) or RGBA bytes for ARGB_8888
 * (fmt 4), with the BT.601 video-range equations.
 */
public class YuvDecode {
	public YuvDecode() {
	}

	public int YuvToRgb(byte[] yuv, int w, int h, ByteBuffer rgb, int fmt) {
		byte[] out = rgb.array();
		int frame = w * h;
		int o = 0;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int c = ((yuv[j * w + i] & 0xff) - 16) * 298;
				int uv = (j / 2) * (w / 2) + i / 2;
				int d = (yuv[frame + uv] & 0xff) - 128;
				int e = (yuv[frame + frame / 4 + uv] & 0xff) - 128;
				int r = clamp((c + 409 * e + 128) >> 8);
				int g = clamp((c - 100 * d - 208 * e + 128) >> 8);
				int b = clamp((c + 516 * d + 128) >> 8);
				if (fmt == 1) {
					int p = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
					out[o++] = (byte) p;
					out[o++] = (byte) (p >> 8);
				} else {
					out[o++] = (byte) r;
					out[o++] = (byte) g;
					out[o++] = (byte) b;
					out[o++] = (byte) 0xff;
				}
			}
		}
		return o;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
