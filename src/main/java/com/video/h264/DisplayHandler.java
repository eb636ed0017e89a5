/*
 * Draws video frames into an ImageView on the handler's thread. A message with what 0 clears the
 * view and recycles the bitmap when the player core sets bCleanLastView. Any other message carries
 * the frame width in arg1 and height in arg2: it creates or recreates the shared Bitmap for that
 * size, copies the pixels in pRGBBuffer into it and shows it. Both bm and pRGBBuffer are locked
 * while in use. After a bitmap allocation fails, the player core is stopped and later frames are
 * skipped for a while.
 */
package com.video.h264;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DisplayHandler extends Handler {

	public Bitmap bm;

	private PlayerCore playercore;
	private ImageView mImageView;
	public ByteBuffer pRGBBuffer = null;
	/**
	 * Set after a failed bitmap allocation; together with BmpOutOfMemoryIndex it counts the frames
	 * skipped before allocation is tried again.
	 */
	boolean BmpHaveOutOfMemory = false;
	int BmpOutOfMemoryIndex = 0;
	/**
	 * Size the current bitmap was made for; each frame is compared with it to detect a resolution
	 * change.
	 */
	private int LastVideoWidth = 352, LastVideoHeight = 288;
	public int VideoWidth = 352, VideoHeight = 288;

	public DisplayHandler(PlayerCore playercore, ImageView mImageView) {
		this.playercore = playercore;
		this.mImageView = mImageView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (playercore.bCleanLastView) {// 切换视频时 前一个画面 清掉
				if (mImageView != null) {
					mImageView.setImageBitmap(null);
				}
				if (mImageView != null) {
					mImageView.postInvalidate();
				}
				if (bm != null) {
					synchronized (bm) {
						if (!bm.isRecycled()) {
							bm.recycle();
							bm = null;
						}
					}
				}
			}
		} else {
			int tmpVideoWidth = msg.arg1;
			int tmpVideoHeight = msg.arg2;
			// The public size keeps the raw height. In DisplayMode 1 a 352x242 frame therefore
			// gets a 352x242 bitmap, while other modes get 352x240.
			VideoWidth = tmpVideoWidth;
			VideoHeight = tmpVideoHeight;

			mImageView.invalidate();

			if (tmpVideoHeight == 242) {// treat 242-line frames as 240
				tmpVideoHeight = 240;
			}
			if (tmpVideoWidth > 0 && tmpVideoHeight > 0 && tmpVideoWidth <= 4500 && tmpVideoHeight <= 4500) {
				try {
					if (bm == null) {
						if (BmpHaveOutOfMemory) {
							BmpOutOfMemoryIndex++;
							// After an out-of-memory error the counter restarts at 0, so frames 1
							// to 9 return here and the tenth tries to allocate again.
							if (BmpOutOfMemoryIndex < 10) {// after out of memory, skip
															// up to 10 frames
								Log.e("BmpOutOfMemoryIndex", "BmpOutOfMemoryIndex is " + BmpOutOfMemoryIndex);
								return;
							}
						}
						LastVideoWidth = tmpVideoWidth;
						LastVideoHeight = tmpVideoHeight;
						if (playercore.DisplayMode == 1) {
							bm = Bitmap.createBitmap(VideoWidth, VideoHeight, Bitmap.Config.RGB_565);
						} else {
							// The bitmap config has to match the pixel layout in pRGBBuffer,
							// because copyPixelsFromBuffer copies the bytes unchanged.
							if (playercore.FMT_RGB == PlayerCore.FMT_RGB565)
								bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.RGB_565);
							else
								bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.ARGB_8888);
						}

						BmpOutOfMemoryIndex = 0;
						BmpHaveOutOfMemory = false;
					} else if (tmpVideoWidth != LastVideoWidth || tmpVideoHeight != LastVideoHeight) {

						synchronized (bm) {
							if (!bm.isRecycled()) {
								bm.recycle();
							}
							bm = null;
							RealeaseGC();

							LastVideoWidth = tmpVideoWidth;
							LastVideoHeight = tmpVideoHeight;
							Log.w("Draw....", "tmpVideoWidth is: " + tmpVideoWidth + " tmpVideoHeight is:" + tmpVideoHeight);

							if (playercore.DisplayMode == 1) {
								bm = Bitmap.createBitmap(VideoWidth, VideoHeight, Bitmap.Config.RGB_565);
							} else {
								if (playercore.FMT_RGB == PlayerCore.FMT_RGB565)
									bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.RGB_565);
								else
									bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.ARGB_8888);
							}
						}

						// The new bitmap holds no pixels yet, so the view is cleared and this
						// frame is not drawn.
						mImageView.setImageBitmap(null);
						return;
					}
				} catch (OutOfMemoryError e) {
					Log.e("OutOfMemoryError", "Bitmap OutOfMemoryError.........");
					try {// bitmap OutOfMemory
						if (bm != null) {
							synchronized (bm) {
								if (!bm.isRecycled()) {
									bm.recycle();
									Log.e("bm.recycle()", "bm.recycle()");
								}
								bm = null;
							}
						}
						mImageView.setImageBitmap(null);
						// The core is stopped on its own thread so that this handler returns at
						// once.
						StopPlayerCore();
						RealeaseGC();
						BmpHaveOutOfMemory = true;
						BmpOutOfMemoryIndex = 0;
						return;
					} catch (Exception e1) {
						e1.printStackTrace();
						e.printStackTrace();
					}

				}

				if (pRGBBuffer == null) {
					Log.e("DisplayHandler", "pRGBBuffer is null");
				} else {
					synchronized (pRGBBuffer) {

						if (pRGBBuffer == null)
							return;
						((Buffer) pRGBBuffer).position(0);
						if (bm != null && pRGBBuffer != null) {
							bm.copyPixelsFromBuffer(pRGBBuffer);
						}

					}
					if (bm != null) {
						synchronized (bm) {
							// Skips showing a bitmap that a clear message has recycled, or any
							// frame once the core's ThreadisTrue flag is false.
							if (bm.isRecycled() || playercore.ThreadisTrue == false)
								return;
							mImageView.setImageBitmap(bm);
						}
					}
				}
			} else {
				Log.e("DisplayHandler", "tmpVideoWidth Invalid or tmpVideoHeight Invalid");
			}
		}
	}

	/**
	 * Requests garbage collection on a new thread and returns at once; callers never wait for it
	 * to finish.
	 */
	public void RealeaseGC() {

		Thread ThreadRealeaseGC = new Thread(new Runnable() {
			public synchronized void run() {
				try {
					Log.e("ThreadRealeaseGC", "ThreadRealeaseGC run");
					System.gc();
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ThreadRealeaseGC.start();
	}

	/**
	 * Calls Stop on a new thread so the handler's thread is not held while the core shuts down.
	 */
	public void StopPlayerCore() {

		Thread ThreadStopPlayerCore = new Thread(new Runnable() {
			public synchronized void run() {
				try {
					Log.e("ThreadStopPlayerCore", "ThreadStopPlayerCore run");
					playercore.Stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ThreadStopPlayerCore.start();
	}
}
