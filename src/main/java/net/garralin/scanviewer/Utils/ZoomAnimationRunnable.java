/*
 * Animates the view's scale from its current value to a target over 500 ms on an
 * accelerate-decelerate curve, reposting itself each animation frame. The focus point is converted
 * to drawable coordinates once. Each frame rescales about that point, then translates so the point
 * travels in a straight line from its starting screen position to the view centre. The view stays
 * in ANIMATE_ZOOM until the final frame, which blocks dragging in TouchListener and double-tap
 * zoom in GestureListener, then returns to NONE.
 */
package net.garralin.scanviewer.Utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

class ZoomAnimationRunnable implements Runnable {

	final TouchImageView view;

	private long startTime;
	private float startZoom, targetZoom;
	private float focusX, focusY;
	private boolean stretchImage;
	private PointF startPoint;
	private PointF endPoint;
	private AccelerateDecelerateInterpolator interpolator;

	ZoomAnimationRunnable(TouchImageView view, float targetZoom,
												float focusX, float focusY,
												boolean stretchImage) {
		this.view = view;
		interpolator = new AccelerateDecelerateInterpolator();
		view.setState(TouchState.ANIMATE_ZOOM);
		startTime = System.currentTimeMillis();
		this.startZoom = view.currScale;
		this.targetZoom = targetZoom;
		this.stretchImage = stretchImage;
		// Kept in drawable coordinates so the same image point can be tracked while the matrix
		// changes; startPoint is its current screen position.
		PointF focusPoint = toDrawablePoint(focusX, focusY, false);
		this.focusX = focusPoint.x;
		this.focusY = focusPoint.y;
		startPoint = viewToImagePoint(this.focusX, this.focusY);
		endPoint = new PointF(view.viewWidth / 2, view.viewHeight / 2);
	}

	private double interpolatedZoom(float frame) {
		// Returns the interpolated scale divided by the current scale: going from 1 to 3 at frame
		// 0.5 targets 2, so with a current scale of 1.5 the factor is about 1.33.
		return (double)(startZoom + (targetZoom - startZoom) * frame) / view.currScale;
	}

	private float getInterpolatedTime() {
		// Elapsed time is capped at 1, and the interpolator maps 1 to 1, so the final frame lands
		// exactly on the target.
		float t = Math.min(1f, (System.currentTimeMillis() - startTime) / 500.f);
		return interpolator.getInterpolation(t);
	}

	private PointF viewToImagePoint(float x, float y) {
		view.matrix.getValues(view.matrixValues);
		float bmW = view.getDrawable().getIntrinsicWidth();
		float bmH = view.getDrawable().getIntrinsicHeight();
		float translateX = view.matrixValues[Matrix.MTRANS_X];
		// Maps drawable to screen coordinates: the fraction of intrinsic width times the displayed
		// width, plus the translation; toDrawablePoint applies the inverse.
		float xP = x / bmW * view.getImageWidth() + translateX;
		float translateY = view.matrixValues[Matrix.MTRANS_Y];
		float yP = y / bmH * view.getImageHeight() + translateY;
		return new PointF(xP, yP);
	}

	private PointF toDrawablePoint(float x, float y, boolean clampToBitmap) {
		view.matrix.getValues(view.matrixValues);
		float bmW = view.getDrawable().getIntrinsicWidth();
		float bmH = view.getDrawable().getIntrinsicHeight();
		float translateX = view.matrixValues[Matrix.MTRANS_X];
		float translateY = view.matrixValues[Matrix.MTRANS_Y];
		float xP = (x - translateX) * bmW / view.getImageWidth();
		float yP = (y - translateY) * bmH / view.getImageHeight();
		if(clampToBitmap) {
			// Clamping keeps the point on the bitmap; the constructor passes false, so a focus
			// outside the image is used as it is.
			xP = Math.min(Math.max(xP, 0), bmW);
			yP = Math.min(Math.max(yP, 0), bmH);
		}
		return new PointF(xP, yP);
	}

	private void translateToFocus(float frame) {
		float targetX = startPoint.x + ((endPoint.x - startPoint.x) * frame);
		float targetY = startPoint.y + ((endPoint.y - startPoint.y) * frame);
		PointF curr = viewToImagePoint(focusX, focusY);
		// Shifts by the gap between where the focus now sits and where this frame's path puts it,
		// cancelling the drift caused by scaling.
		view.matrix.postTranslate(targetX - curr.x, targetY - curr.y);
	}

	@Override
	public void run() {
		float frame = getInterpolatedTime();
		double currZoom = interpolatedZoom(frame);
		view.scaleAt(currZoom, focusX, focusY, stretchImage);
		translateToFocus(frame);
		view.updateDisplayMatrix();
		view.setImageMatrix(view.matrix);
		if(view.touchListener != null) {
			view.touchListener.onScale(view);
		}
		// Reposts each frame until the eased time reaches 1.
		if(frame < 1f) {
			view.postOnAnimation(this);
		} else {
			view.setState(TouchState.NONE);
		}
	}
}
