/*
 * Pinch-zooms an image view. Every touch goes to a ScaleGestureDetector, whose onScale keeps a
 * running zoom clamped between 1 and the maximum. It applies only the change in zoom, as a matrix
 * scale around the fingers' focus point.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that pinch-zooms the image from its fitted size up to a maximum zoom.
 */
public class MCCustomImageViewer extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private float mMaxZoom = 1f;
	private float mZoom = 1f;

	public MCCustomImageViewer(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: with mMaxZoom 3, mZoom 2.5 and a gesture factor of 1.5, zoom clamps to
				// 3 and factor is 1.2. With the default maximum of 1, zoom stays at 1.
				float zoom = Math.max(1f, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
				float factor = zoom / mZoom;
				mZoom = zoom;
				// On the first scale, the fitted FIT_CENTER matrix is copied before the switch to
				// MATRIX, so zooming starts from the fitted size instead of the raw image.
				if (getScaleType() != ScaleType.MATRIX) {
					mMatrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		return true;
	}
}
