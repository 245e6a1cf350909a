/*
 * Applies pinch zoom from a ScaleGestureDetector to a TouchImageView. It holds the view in ZOOM
 * while the fingers are down and notifies its touchListener.
 */
package net.garralin.scanviewer.Utils;

import android.view.ScaleGestureDetector;

class ScaleListener
		extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	final TouchImageView view;

	ScaleListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scaleAdjust = detector.getScaleFactor();
		float focusX = detector.getFocusX();
		float focusY = detector.getFocusY();
		// The detector's factor is relative to the previous scale event and is applied about the
		// fingers' focus point.
		view.scaleAt(scaleAdjust, focusX, focusY, true);
		if(view.touchListener != null) {
			view.touchListener.onScale(view);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		view.setState(TouchState.ZOOM);
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		super.onScaleEnd(detector);
		view.setState(TouchState.NONE);
		// Pinching may overshoot the limits; on release, a scale above maxScale or below minScale
		// animates back to that limit about the view centre, so 3.4 with a maxScale of 3 returns
		// to 3.
		float targetZoom = view.currScale;
		boolean scaleCorrection = false;
		if(view.currScale > view.maxScale) {
			targetZoom = view.maxScale;
			scaleCorrection = true;
		} else if(view.currScale < view.minScale) {
			targetZoom = view.minScale;
			scaleCorrection = true;
		}
		if(scaleCorrection) {
			ZoomAnimationRunnable correction =
					new ZoomAnimationRunnable(view, targetZoom,
							view.viewWidth / 2, view.viewHeight / 2, true);
			view.postOnAnimation(correction);
		}
		if(view.touchListener != null) {
			view.touchListener.onScaleEnd(view);
		}
	}
}
