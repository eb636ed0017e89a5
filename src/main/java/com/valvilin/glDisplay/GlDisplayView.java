/*
 * A GLSurfaceView that shows video frames through one DisplayView and applies pan, zoom and
 * double-tap reset to it. init creates the display, sets up the gesture detector and installs an
 * inner renderer that renders only on request. The renderer forwards surface creation, size
 * changes and frame draws to DisplayView, first the static methods and then the instance. Frames
 * passed in through displayView are handed to the display together with the static orientation,
 * and a render is requested. In exclusive mode touches pan and zoom the video. Otherwise
 * touch-down events select the display and scrolls are only marked.
 */
package com.valvilin.glDisplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class GlDisplayView extends GLSurfaceView {
	private static final String TAG = "DisplayManagerView";

	/**
	 * Created in init before the renderer is installed, because every renderer callback uses it.
	 */
	public DisplayView _currentDisplay;
	/**
	 * Exclusive mode turns on pan and zoom; non-exclusive mode only tracks selection and
	 * scrolling.
	 */
	private boolean _isExclusive = true;
	/**
	 * Passed to the display with each frame; this class never changes it.
	 */
	public static int ORITATION;

	// 下面两个变量用于监控手势事件
	private GestureDetector _gestureDetector;
	/**
	 * Set by onScroll outside exclusive mode and cleared when the finger lifts or the gesture is
	 * cancelled.
	 */
	private boolean _isScrolling = false;
	private boolean _isScale = false;
	private float _prevDistance;// 上一次处理完毕的触摸点
	private PointF _prevFocalPoint = new PointF();
	private PointF _prevPoint = new PointF();

	private class Renderer implements GLSurfaceView.Renderer {
		private static final String TAG = "GLSurfaceView.Renderer";
		boolean isInit = false;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.e(TAG, "onSurfaceCreated");

			// The shared DisplayView GL state is prepared before this display initialises its own.
			DisplayView.onSurfaceCreated();
			_currentDisplay.init();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			Log.e(TAG, "onSurfaceChanged");

			DisplayView.onSurfaceChanged(width, height);
			// The display area follows the real surface size here, since init runs before the view
			// has been laid out.
			updateDisplayArea();
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			DisplayView.onDrawFrame();
			
			// A hidden display is skipped, although DisplayView.onDrawFrame still runs for every
			// frame.
			if (_currentDisplay.isVisible()) {
				_currentDisplay.display();
			}
		}

	}

	public void setOnDisplayManagerViewListener(OnDisplayManagerViewListener onDisplayManagerViewListener) {
		_onDisplayManagerViewListener = onDisplayManagerViewListener;
	}

	public GlDisplayView(Context context) {
		super(context);

		init();
	}

	public GlDisplayView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		init();
	}

	public DisplayView currentDisplay() {
		return _currentDisplay;
	}

	public void setExclusive(boolean exclusive) {
		// Setting the mode it already has does nothing, so selection is not flipped twice.
		if ((exclusive && _isExclusive) || (!exclusive && !_isExclusive)) {
			return;
		}

		// The display is marked selected when leaving exclusive mode and unselected when entering
		// it.
		_currentDisplay.setSelected(!exclusive);

		_isExclusive = exclusive;

		updateDisplays();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This only clears the scroll flag; it does not stop the event from reaching the detector
		// below.
		if (_isScrolling && ((MotionEvent.ACTION_UP == event.getAction()) || (MotionEvent.ACTION_CANCEL == event.getAction()))) {
			Log.v(TAG, "onTouchEvent, up/cancel");
			_isScrolling = false;
		}
		if (_isExclusive) {
			handleVideoScaleAndMove(event);
		}

		// The gesture detector built in init is fed every event, and true keeps the events of the
		// gesture coming to this view.
		_gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void finalize() {
		Log.e(TAG, "finalize.");

		// Releases the display's resources when the view is garbage collected.
		_currentDisplay.destroy();
		_currentDisplay = null;
	}

	public interface OnDisplayManagerViewListener {// 手势监听器

		void onTouchStart();

		void onSelectionChangedFromDisplay(DisplayView prevSelected, DisplayView newSelected);

		void onSwipeOnDisplay(DisplayView display, int type);

		void onCenterButtonClick(DisplayView display);
		
	}

	private OnDisplayManagerViewListener _onDisplayManagerViewListener;

	private void updateDisplays() {
		// Fills the whole view; before layout the width and height are 0, and onSurfaceChanged
		// sets the area again.
		_currentDisplay.setArea(new Rect(0, 0, getWidth(), getHeight()));

		requestRender();
	}

	private void updateDisplayArea() {
		updateDisplays();
	}

	private void updateCurrentSelection() {
		if (!_isExclusive) {
			_currentDisplay.setSelected(true);
		}
	}

	private void allocDisplayArea() {
		_currentDisplay = new DisplayView();
		_currentDisplay.setDrawBorder(false);
	}

	public void init() {
		// The display has to exist before the detector and renderer are created, because both call
		// into it.
		allocDisplayArea();
		_currentDisplay.setSelected(true);

		MyOnGestureListener onGestureListener = new MyOnGestureListener();
		_gestureDetector = new GestureDetector(getContext(), onGestureListener);
		_gestureDetector.setOnDoubleTapListener(onGestureListener);

		setEGLContextClientVersion(2);
		setRenderer(new Renderer());
		// setRenderMode must follow setRenderer; from now on frames are drawn only when
		// requestRender is called.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		updateDisplayArea();

		_currentDisplay.restoreViewPort();

		setZOrderOnTop(false);

		setZOrderMediaOverlay(false);
	}

	
	public void displayView(final byte[] videoYUVBuffer, final int videoWidth, final int videoHeight) {
		// A render is requested for each frame because the view renders only on request.
		_currentDisplay.displayVideo(videoYUVBuffer, videoWidth, videoHeight, ORITATION);
		requestRender();
	}

	private class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final String TAG = "MyOnGestureListener";

		@Override
		public boolean onDown(MotionEvent event) {
			Log.v(TAG, "onDown");
			if (_onDisplayManagerViewListener != null) {
				_onDisplayManagerViewListener.onTouchStart();
			}
			// Outside exclusive mode any touch-down event selects the current display.
			if (!_isExclusive) {
				updateCurrentSelection();
			}

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			Log.v(TAG, "onDoubleTap");
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent ev) {
			Log.v(TAG, "onDoubleTapEvent");

			// The view is reset on the lift of the second tap rather than on its press.
			if (MotionEvent.ACTION_UP == (ev.getAction() & MotionEvent.ACTION_MASK)) {
				Log.v(TAG, "onDoubleTapEvent: MotionEvent.ACTION_UP");
				_currentDisplay.restoreViewPort();
			}

			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			Log.v(TAG, "onFling");
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
			// In exclusive mode dragging is done by handleVideoScaleAndMove, so scrolling is only
			// marked outside it.
			if (!_isExclusive) {
				_isScrolling = true;
			}
			return true;
		}
	}

	public void handleVideoScaleAndMove(MotionEvent ev) {
		PointF ptCurrentFocal = new PointF();
		// Called from onTouchEvent only in exclusive mode; for ACTION_MOVE the index bits are
		// zero, so a drag follows pointer 0.
		int newPointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int newPointerId = ev.getPointerId(newPointerIndex);
		float xInc;
		float yInc;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			_prevPoint.set(ev.getX(newPointerIndex), ev.getY(newPointerIndex));
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			Log.v(TAG, "pointer down: " + ev.getPointerCount());
			if (2 == ev.getPointerCount()) {
				_isScale = true;
				_prevDistance = distance(ev);
				midPoint(ev, _prevFocalPoint);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			// While two fingers are down, the change of their midpoint pans and the change of
			// their span zooms.
			if (_isScale) {

				midPoint(ev, ptCurrentFocal);
				xInc = ptCurrentFocal.x - _prevFocalPoint.x;
				yInc = ptCurrentFocal.y - _prevFocalPoint.y;

				doScale(ev, xInc, yInc);
			} else {
				xInc = ev.getX(newPointerIndex) - _prevPoint.x;
				yInc = ev.getY(newPointerIndex) - _prevPoint.y;
				// The change is in screen pixels and is limited by the display to the range
				// allowed at the current zoom.
				_currentDisplay.moveViewPort(xInc, yInc);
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
				// When one of two fingers lifts, the other becomes the drag anchor, so there is no
				// jump on the next move.
				_prevPoint.set(ev.getX(0 == newPointerIndex ? 1 : 0), ev.getY(0 != newPointerIndex ? 0 : 1));
			}

			break;

		default:
			break;
		}// switch
	}

	private void doScale(MotionEvent ev, float xInc, float yInc) {
		float currentDistance = distance(ev);
		// The ratio to the previous span, minus 1, is the step; e.g. 100 to 90 gives -0.1, which
		// is sent as -0.2.
		float scaleInc = currentDistance / _prevDistance - 1;
		Log.v(TAG, "doScale, scaleInc: " + scaleInc);

		// 缩放增量乘上2
		_currentDisplay.scaleAndMoveViewPort(2 * scaleInc, _prevFocalPoint, xInc, yInc);

		// 处理缩放的同时 处理移动
		midPoint(ev, _prevFocalPoint);
		// The next move event measures its zoom step from this span.
		_prevDistance = currentDistance;
	}

	private void midPoint(MotionEvent motionEvent, PointF pt) {
		// Reads pointers 0 and 1, so it needs at least two fingers down.
		float x = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
		float y = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;
		pt.set(x, y);
	}

	// 计算两点之间的距离
	private float distance(MotionEvent motionEvent) {
		float spanX = motionEvent.getX(1) - motionEvent.getX(0);
		float spanY = motionEvent.getY(1) - motionEvent.getY(0);
		// Straight-line span between the first two fingers, which drives the zoom ratio in
		// doScale.
		return FloatMath.sqrt(spanX * spanX + spanY * spanY);
	}
}
