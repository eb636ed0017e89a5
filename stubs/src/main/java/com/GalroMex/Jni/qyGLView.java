package com.GalroMex.Jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.valvilin.glDisplay.GLProgram;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the native fisheye/panorama renderer (libGalroMex, driven through qyJniApi): a
 * GLSurfaceView that draws the YUV planes it is given flat, without dewarping, through GLProgram,
 * and reads the drawn picture back for a snapshot.
 */
public class qyGLView extends GLSurfaceView {
	private GLProgram program = new GLProgram(0);
	private ByteBuffer yPlane, uPlane, vPlane;
	private int videoWidth, videoHeight;
	private int surfaceWidth, surfaceHeight;
	private boolean isCapture = false;
	private Bitmap captured = null;

	public qyGLView(Context context) {
		super(context);
		init();
	}

	public qyGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				program.buildProgram(qyGLView.this);
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				surfaceWidth = width;
				surfaceHeight = height;
				GLES20.glViewport(0, 0, width, height);
			}

			public void onDrawFrame(GL10 gl) {
				drawFrame();
			}
		});
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Copies the planes (called from the decoding thread) and asks for a redraw.
	 */
	public synchronized void dataInYUV(int w, int h, byte[] y, byte[] u, byte[] v) {
		if (yPlane == null || w != videoWidth || h != videoHeight) {
			yPlane = ByteBuffer.allocateDirect(y.length);
			uPlane = ByteBuffer.allocateDirect(u.length);
			vPlane = ByteBuffer.allocateDirect(v.length);
			videoWidth = w;
			videoHeight = h;
		}
		yPlane.clear();
		yPlane.put(y).position(0);
		uPlane.clear();
		uPlane.put(u).position(0);
		vPlane.clear();
		vPlane.put(v).position(0);
		requestRender();
	}

	private synchronized void drawFrame() {
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
		if (yPlane == null) {
			return;
		}
		program.buildTextures(yPlane, uPlane, vPlane, videoWidth, videoHeight, 0, 0, 1.0f);
		if (isCapture) {
			ByteBuffer pixels = ByteBuffer.allocateDirect(surfaceWidth * surfaceHeight * 4);
			GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
			Bitmap upsideDown = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
			upsideDown.copyPixelsFromBuffer(pixels);
			Matrix flip = new Matrix();
			flip.preScale(1.0f, -1.0f);
			captured = Bitmap.createBitmap(upsideDown, 0, 0, surfaceWidth, surfaceHeight, flip, false);
			isCapture = false;
		}
	}

	/**
	 * The next drawn picture is read back for capture().
	 */
	public synchronized void setCapture() {
		isCapture = true;
		requestRender();
	}

	/**
	 * The picture read back since setCapture(), or null while none has been drawn yet.
	 */
	public synchronized Bitmap capture() {
		Bitmap bm = captured;
		captured = null;
		return bm;
	}
}
