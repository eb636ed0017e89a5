/*
 * Draws planar YUV frames (a full-size first plane followed by two quarter-size planes) through a
 * GLProgram, with zoom and pan applied as a scale and a viewport origin. YuvDisplay records the
 * frame size, copies the frame into three direct ByteBuffers and asks the surface to render.
 * onDrawFrame, on the GL thread, then hands those planes with the current size, origin and scale
 * to the program. onSurfaceCreated builds the program only if it is not built yet. Touch code
 * changes the zoom state through scaleAndMoveViewPort, moveViewPort and restoreViewPort, which
 * keep the scale at 1.0 or more and each origin coordinate within [-(backing extent)*(scale-1),
 * 0].
 */
package com.valvilin.glDisplay;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class GLFrameRenderer implements GLSurfaceView.Renderer {
	public static String RENDER = GLFrameRenderer.class.getSimpleName();

	/**
	 * Holds the shader program; onSurfaceCreated builds it once, and update(w,h) and onDrawFrame
	 * feed it buffers and textures.
	 */
	private GLProgram prog = new GLProgram(0);

	private GLSurfaceView mTargetSurface;
	
	/**
	 * Set true by update(w,h) on the first frame with a positive size; until then every frame is
	 * only cleared.
	 */
	public boolean isRender = false;

	// !这里代码别随便动!
	private float _scale = 1.0f; //默认为1.0f，表示不放大（改成小于1.0则表示缩小）
	/**
	 * Origin of the zoomed picture in pixels; it stays at or below 0 so the picture edge never
	 * moves inside the view.
	 */
	private float _viewPortX = 0;
	private float _viewPortY = 0;
	/**
	 * Size of the last frame given to update(w,h); a change of either value triggers new vertex
	 * buffers.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	private int mScreenWidth, mScreenHeight;

	public GLFrameRenderer(GLSurfaceView surface, DisplayMetrics dm) {
		mTargetSurface = surface;
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Utils.LOGD(RENDER + " :: " + "onSurfaceCreated");
		if (!prog.isProgramBuilt()) {
			prog.buildProgram(mTargetSurface);
			Utils.LOGD(RENDER + " :: " + "buildProgram done");
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Utils.LOGD(RENDER + " :: " + "onSurfaceChanged");
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public synchronized void onDrawFrame(GL10 glUnused) {
		// Before any frame arrives the screen is just cleared; once rendering has started but no
		// planes exist yet, nothing is drawn or cleared.
		if (!isRender) {
			GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
		} else {
			if (yuvPlanes != null && yuvPlanes[0] != null) {
				GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
				// All three planes must be filled by copyFrom before this call, since the program
				// reads them from position 0.
				prog.buildTextures(yuvPlanes[0], yuvPlanes[1], yuvPlanes[2], mVideoWidth, mVideoHeight, _viewPortX, _viewPortY, _scale);
			}
		}
	}

	public void update(int w, int h) {
		// Zero or negative sizes leave the renderer unchanged, so a bad frame header cannot switch
		// rendering on.
		if (w > 0 && h > 0) {
			isRender = true;
			// Buffers are rebuilt and the size stored when the width or the height differs.
			if (w != mVideoWidth || h != mVideoHeight) {
				this.prog.createBuffers(GLProgram.squareVertices);
				mVideoWidth = w;
				mVideoHeight = h;
			}
		}
	}

	private void update(byte[] ydata, byte[] udata, byte[] vdata) {
		mTargetSurface.requestRender();
	}

	public void updateState(int state) {
		Utils.LOGD("updateState E = "+ state);
		Utils.LOGD("updateState X");
	}    
	
	public ByteBuffer[] yuvPlanes;

	/**
	 * Planes are sized from the frame's width and height, and sized again when a frame of another
	 * size arrives.
	 */
	public void copyFrom(byte[] vData, int width, int height) {//copy from yuvimage
		// The planes are reallocated only when the luma size changes; e.g. 640x480 gives 307200
		// bytes for the first plane and 320*240 = 76800 for each of the other two.
		if (yuvPlanes == null || yuvPlanes[0].capacity() != width * height) {
			yuvPlanes = new ByteBuffer[3];
			int yLineStride = width ;
			int uLineStride = width / 2 ;
			int vLineStride = uLineStride;
			int[] yuvStrides = new int[] { yLineStride, uLineStride, vLineStride };
			yuvPlanes[0] = ByteBuffer.allocateDirect(yuvStrides[0] * height);
			yuvPlanes[1] = ByteBuffer.allocateDirect(yuvStrides[1] * height / 2);
			yuvPlanes[2] = ByteBuffer.allocateDirect(yuvStrides[2] * height / 2);
		}

		// A frame needs luma plus two quarter planes, so 640x480 needs at least 460800 bytes;
		// longer arrays are accepted and the rest ignored.
		if (vData.length < (width * height * 3 / 2)) {
			throw new RuntimeException("Wrong arrays size: " + vData.length);
		}

		// The planes sit back to back: luma at 0, the second at planeSize, and the third at
		// planeSize * 5/4.
		int planeSize = width * height;
		ByteBuffer[] buffers = new ByteBuffer[3];
		buffers[0] = ByteBuffer.wrap(vData, 0, planeSize);
		buffers[1] = ByteBuffer.wrap(vData, planeSize, planeSize / 4);
		buffers[2] = ByteBuffer.wrap(vData, planeSize + planeSize / 4, planeSize / 4);
		for (int i = 0; i < 3; i++) {
			// put writes from the current position, so it is reset first, then rewound afterwards
			// so the GL side reads from byte 0.
			yuvPlanes[i].position(0);
			yuvPlanes[i].put(buffers[i]);
			yuvPlanes[i].position(0);
			yuvPlanes[i].limit(yuvPlanes[i].capacity());
		}
	}
	
	/**
	 * Order matters: update(w,h) prepares buffers and size, copyFrom fills the planes, and only
	 * then is a render requested; onDrawFrame waits for the whole of it.
	 */
	public synchronized void YuvDisplay(byte[] yuv, int w, int h) {
		update(w,h);
		copyFrom(yuv, w,h);
		update(null, null, null);
	}

	public void scaleAndMoveViewPort(float scaleInc, PointF origFocalPoint, float distanceX, float distanceY) {
		// 1.计算新的缩放比率，并保证该比率不小于1.0f
		float newScale = _scale + scaleInc;
		// Zooming out stops at 1.0, so the picture is never smaller than the view.
		if (1.0f > newScale)
		{
			newScale = 1.0f;
		}

		// 2.对ViewPort的左上角顶点进行位移处理
		// 由于前后的（焦点处的X坐标）与（ViewPort原点X坐标）的差别为比率的差别
		// 
		// （焦点处的X坐标 - 新ViewPort原点X坐标）/（焦点处的X坐标 - 旧ViewPort原点X坐标） = 新缩放比率/旧缩放比率
		// 
		// 由此可得
		_viewPortX = origFocalPoint.x + (_viewPortX - origFocalPoint.x) / _scale * newScale;
		// Each axis keeps the focal point fixed on screen; e.g. at scale 1, origin 0 and focus x
		// 100, going to scale 2 gives 100 + (0 - 100) * 2 = -100.
		_viewPortY = origFocalPoint.y + (_viewPortY - origFocalPoint.y) / _scale * newScale;
		
		// 3.保存新缩放比率
		_scale = newScale;
		
		// 4.对ViewPort的左上角顶点进行平移处理
		moveViewPort(distanceX, distanceY);
	}

	public void moveViewPort(float distanceX, float distanceY) {
		// 计算当前缩放比率下，左上角Vertex所能定位的最靠近该顶点的一个下边缘坐标值
		float lowerBoundX = - DisplayView.backingWidth() * (_scale - 1.0f);
		// With a backing width of 1080 and scale 2, the X origin may go as far as -1080, which
		// shows the right half of the enlarged picture.
		float lowerBoundY = - DisplayView.backingHeight() * (_scale - 1.0f);
		
		// 计算新的ViewPort原点X坐标
		float check_viewPortX = _viewPortX + distanceX;
		// 超出范围时限制在[lowerBoundX, 0]之间
		if (0 < check_viewPortX)
		{
			// A positive origin would expose empty space at the left or top edge, so it is held at
			// 0.
			check_viewPortX = 0;
		}
		else if (lowerBoundX > check_viewPortX)
		{
			check_viewPortX = lowerBoundX;
		}
		_viewPortX = check_viewPortX;
		
		// 处理Y坐标
		float check_viewPortY = _viewPortY + distanceY;
		if (0 < check_viewPortY)
		{
			check_viewPortY = 0;
		}
		else if (lowerBoundY > check_viewPortY)
		{
			check_viewPortY = lowerBoundY;
		}
		_viewPortY = check_viewPortY;
	}

	/**
	 * Returns to the unzoomed, unshifted picture; this is called on a double tap and when the view
	 * is set up.
	 */
	public void restoreViewPort() {
		_scale = 1.0f;
		_viewPortX = 0;
		_viewPortY = 0;
	}
}
