/*
 * A GLSurfaceView that creates a GLFrameRenderer and turns one-finger drags and two-finger pinches
 * into pan and zoom calls on it. onTouchEvent sends each event to handleVideoScaleAndMove, which
 * keeps the last drag point or the last pinch focus and span between events. It then passes only
 * the change since the last event to the renderer. A second finger touching down switches from
 * dragging to pinching. Lifting one of two fingers switches back, and dragging continues from the
 * finger that stays down.
 */
package com.valvilin.glDisplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

@SuppressLint("NewApi")
public class GLFrameSurface extends GLSurfaceView {
	private static final String TAG = "GLFrameSurface";

	Context context;

	public GLFrameRenderer glRenderer;
	/**
	 * True while two fingers are down; it chooses between pinch handling and drag handling on
	 * ACTION_MOVE.
	 */
	private boolean _isScale = false;
	// 上一次处理完毕的触摸点
	private float _prevDistance;
	/**
	 * Midpoint of the two fingers at the last handled pinch event; scaling keeps this point fixed.
	 */
	private PointF _prevFocalPoint = new PointF();
	/**
	 * Last position of the dragging finger; each move sends only the change since this point.
	 */
	private PointF _prevPoint = new PointF();

	public GLFrameSurface(Context context) {
		super(context);
		this.context = context;
		initRender();
	}

	public GLFrameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initRender();
	}
	
	public void initRender() {
		// GLSurfaceView needs the client version set before setRenderer, or the context is not
		// created for ES 2.0.
		setEGLContextClientVersion(2);
		// The renderer receives this surface so it can request renders, and the screen metrics
		// when it is created.
		glRenderer = new GLFrameRenderer(this, getDM(context));
		Log.d("Threadid", "setRenderer,Thread id:" + Thread.currentThread().getId());
		setRenderer(glRenderer);
		UtilsGL.LOGD("surface" + " setRenderMode RENDERMODE_WHEN_DIRTY");
	}


	@Override
	protected void onAttachedToWindow() {
		UtilsGL.LOGD("surface onAttachedToWindow()");
		super.onAttachedToWindow();
	}

	
	public DisplayMetrics getDM(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		return outMetrics;
	}

	private void handleVideoScaleAndMove(MotionEvent ev) {
		PointF ptCurrentFocal = new PointF();
		// This is the index of the finger that went down or up; for ACTION_MOVE those bits are
		// zero, so a drag follows pointer 0.
		int newPointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int newPointerId = ev.getPointerId(newPointerIndex);
		float xInc;
		float yInc;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture starts here, so the drag anchor is reset and the first move does not
			// jump.
			_prevPoint.set(ev.getX(newPointerIndex), ev.getY(newPointerIndex));
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			Log.v(TAG, "pointer down: " + ev.getPointerCount());
			// Pinching starts only when exactly two fingers are down; a third finger keeps the
			// current pinch going.
			if (2 == ev.getPointerCount()) {
				_isScale = true;
				_prevDistance = distance(ev);
				midPoint(ev, _prevFocalPoint);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (_isScale) {

				midPoint(ev, ptCurrentFocal);
				// Moving the midpoint pans while the span change zooms, so one pinch event can do
				// both.
				xInc = ptCurrentFocal.x - _prevFocalPoint.x;
				yInc = ptCurrentFocal.y - _prevFocalPoint.y;

				doScale(ev, xInc, yInc);
			} else {
				xInc = ev.getX(newPointerIndex) - _prevPoint.x;
				yInc = ev.getY(newPointerIndex) - _prevPoint.y;
				// The change is in screen pixels, and the renderer limits the origin to the range
				// allowed at the current scale.
				glRenderer.moveViewPort(xInc, yInc);
				_prevPoint.set(ev.getX(newPointerIndex), ev.getY(newPointerIndex));
			}

			break;

		case MotionEvent.ACTION_UP:
			Log.v(TAG, "action up");
			break;

		case MotionEvent.ACTION_POINTER_UP:
			Log.v(TAG, "pointer up: " + ev.getPointerCount());
			if (2 == ev.getPointerCount()) {
				_isScale = false;
				Log.v(TAG, "pointerIndex: " + newPointerIndex + ", pointerId: " + newPointerId);
				// When one of two fingers lifts, the other index is taken as the new drag anchor
				// so that panning goes on smoothly.
				_prevPoint.set(ev.getX(0 == newPointerIndex ? 1 : 0), ev.getY(0 != newPointerIndex ? 0 : 1));
			}

			break;

		default:
			break;
		}// switch
	}

	private void doScale(MotionEvent ev, float xInc, float yInc) {
		float currentDistance = distance(ev);
		// The change is relative to the last event: a span growing from 200 to 220 gives 0.1,
		// which is sent as 0.2.
		float scaleInc = currentDistance / _prevDistance - 1;
		Log.v(TAG, "doScale, scaleInc: " + scaleInc);

		// 缩放增量乘上2
		glRenderer.scaleAndMoveViewPort(2 * scaleInc, _prevFocalPoint, xInc, yInc);

		// 处理缩放的同时 处理移动
		midPoint(ev, _prevFocalPoint);
		// Storing the current span makes each step relative to the previous one, so zoom builds up
		// step by step.
		_prevDistance = currentDistance;
	}

	private void midPoint(MotionEvent motionEvent, PointF pt) {
		// Uses pointers 0 and 1, so it is only called while at least two fingers are down.
		float x = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
		float y = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;
		pt.set(x, y);
	}

	// 计算两点之间的距离
	private float distance(MotionEvent motionEvent) {
		float spanX = motionEvent.getX(1) - motionEvent.getX(0);
		float spanY = motionEvent.getY(1) - motionEvent.getY(0);
		// Straight-line span between the first two fingers; e.g. points (0,0) and (30,40) are 50
		// apart.
		return FloatMath.sqrt(spanX * spanX + spanY * spanY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleVideoScaleAndMove(ev);
		// Gestures are handled here first; true keeps the events of the gesture coming, which the
		// base class would refuse for a view that is not clickable.
		super.onTouchEvent(ev);
		return true;
	}
}
