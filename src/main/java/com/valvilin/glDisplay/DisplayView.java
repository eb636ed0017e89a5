package com.valvilin.glDisplay;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.DisplayMetrics;

/**
 * One video area of a GlDisplayView. It draws through a GLFrameRenderer, which holds the picture
 * planes, the GLProgram and the zoom and pan of the area. The static calls carry the surface's
 * state; the GL calls run on the GL thread, displayVideo on the decoding thread.
 */
public class DisplayView {
	private static int backingWidth, backingHeight;

	private GLFrameRenderer renderer = new GLFrameRenderer(null, new DisplayMetrics());
	private Rect area = new Rect();
	private boolean drawBorder = true;
	private boolean selected = false;

	public static void onSurfaceCreated() {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}

	public static void onSurfaceChanged(int width, int height) {
		backingWidth = width;
		backingHeight = height;
	}

	public static void onDrawFrame() {
		GLES20.glViewport(0, 0, backingWidth, backingHeight);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
	}

	public static int backingWidth() {
		return backingWidth;
	}

	public static int backingHeight() {
		return backingHeight;
	}

	public DisplayView() {
	}

	public void setDrawBorder(boolean drawBorder) {
		this.drawBorder = drawBorder;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Builds the YUV program; on the GL thread, once the surface exists.
	 */
	public void init() {
		renderer.onSurfaceCreated(null, null);
	}

	public boolean isVisible() {
		return area.width() > 0 && area.height() > 0;
	}

	/**
	 * Draws the last picture into the area, with a one-pixel white border when selected.
	 */
	public void display() {
		GLES20.glViewport(area.left, backingHeight - area.bottom, area.width(), area.height());
		renderer.onDrawFrame(null);
		if (drawBorder && selected) {
			GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
			GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
			int bottom = backingHeight - area.bottom;
			int[][] edges = { { area.left, bottom, area.width(), 1 }, { area.left, bottom + area.height() - 1, area.width(), 1 },
					{ area.left, bottom, 1, area.height() }, { area.right - 1, bottom, 1, area.height() } };
			for (int[] e : edges) {
				GLES20.glScissor(e[0], e[1], e[2], e[3]);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		}
	}

	public void setArea(Rect area) {
		this.area = area;
	}

	public void restoreViewPort() {
		renderer.restoreViewPort();
	}

	public void moveViewPort(float distanceX, float distanceY) {
		renderer.moveViewPort(distanceX, distanceY);
	}

	public void scaleAndMoveViewPort(float scaleInc, PointF origFocalPoint, float distanceX, float distanceY) {
		renderer.scaleAndMoveViewPort(scaleInc, origFocalPoint, distanceX, distanceY);
	}

	/**
	 * Copies the I420 picture for the next display(). Pictures are drawn upright whatever the
	 * orientation.
	 */
	public void displayVideo(byte[] yuv, int width, int height, int orientation) {
		synchronized (renderer) {
			renderer.update(width, height);
			renderer.copyFrom(yuv, width, height);
		}
	}

	/**
	 * A stopped display shows no picture until the next displayVideo.
	 */
	public void setStop(boolean stop) {
		renderer.isRender = !stop;
	}

	public void destroy() {
		setStop(true);
	}
}
