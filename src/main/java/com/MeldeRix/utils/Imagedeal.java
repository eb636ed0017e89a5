package com.MeldeRix.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片缩放和拖动: one finger drags the picture, two fingers zoom it, through the image matrix of
 * an ImageView in MATRIX scale mode. The zoom starts from the picture filling the view.
 */
public class Imagedeal {
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	ImageView imageView;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	int mode = NONE;
	boolean isFit = true;

	Imagedeal(ImageView imageView) {
		this.imageView = imageView;
	}

	public static Imagedeal getdeal(ImageView imageView) {
		return new Imagedeal(imageView);
	}

	/**
	 * Handles one touch event on the picture. Returns true when a gesture ends with the picture
	 * no larger than the view; it is then put back to fill the view.
	 */
	public boolean set(View v, MotionEvent event) {
		// The fit waits for the first touch, when the view has been laid out; after stop the next
		// touch fits again.
		if (isFit) {
			fitMatrix(matrix);
			isFit = false;
		}
		// Masking keeps the second finger's POINTER_DOWN and POINTER_UP, whose pointer index sits
		// in the upper bits.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px are ignored, so a tiny starting distance cannot make the
			// scale ratio huge.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Every move starts from the matrix saved at the down, so the offset is the total
				// since the down, not a step.
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers moving from 100 px to 150 px apart give 1.5, about the
					// midpoint taken at the second finger's down.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting either finger ends the gesture; a finger left down does not drag until a new
		// down.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			// Zoom at or below 1 snaps back to the fit.
			if (getZoom() <= 1f) {
				stop();
				return true;
			}
			break;
		}
		imageView.setImageMatrix(matrix);
		return false;
	}

	/**
	 * Drops the zoom, so the next gesture starts again from the fitted picture.
	 */
	public void stop() {
		mode = NONE;
		isFit = true;
		matrix.reset();
		fitMatrix(matrix);
		imageView.setImageMatrix(matrix);
	}

	/* 当前图片相对铺满视图时的放大倍数 */
	float getZoom() {
		Matrix fit = new Matrix();
		fitMatrix(fit);
		float[] now = new float[9];
		float[] base = new float[9];
		matrix.getValues(now);
		fit.getValues(base);
		// Only the X scale is compared; a zero fit scale, as with no drawable, counts as zoom 1.
		return base[Matrix.MSCALE_X] == 0 ? 1f : now[Matrix.MSCALE_X] / base[Matrix.MSCALE_X];
	}

	void fitMatrix(Matrix m) {
		Drawable d = imageView.getDrawable();
		// Without a drawable of positive size the matrix stays identity.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			m.reset();
			return;
		}
		// FILL stretches each axis to the view on its own, so the picture's aspect ratio is not
		// kept.
		m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, imageView.getWidth(), imageView.getHeight()),
				Matrix.ScaleToFit.FILL);
	}

	float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
