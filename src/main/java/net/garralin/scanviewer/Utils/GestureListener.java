/*
 * Turns detected taps, double-taps, flings and long presses into actions on a TouchImageView. A
 * double-tap toggles between minScale and maxScale with an animation, and a fling starts a
 * FlingRunnable. Taps go first to the view's listeners, then to performClick.
 */
package net.garralin.scanviewer.Utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

	final TouchImageView view;

	GestureListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		boolean consumed = false;
		if(view.doubleTapListener != null) {
			consumed = view.doubleTapListener.onDoubleTap(event);
		}
		if(view.state == TouchState.NONE) {
			// Only a scale exactly at minScale zooms in; any other scale, even one halfway,
			// animates back to minScale.
			float targetZoom = (view.currScale == view.minScale) ? view.maxScale : view.minScale;
			ZoomAnimationRunnable doubleTap =
					new ZoomAnimationRunnable(view, targetZoom, event.getX(), event.getY(), false);
			view.postOnAnimation(doubleTap);
			consumed = true;
		}
		if(view.touchListener != null) {
			view.touchListener.onDoubleTap(view, event);
		}
		return consumed;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return view.doubleTapListener != null ?
				view.doubleTapListener.onDoubleTapEvent(event) : false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
						   float velocityX, float velocityY) {
		// Stops the running fling before replacing it, so the old runnable stops moving the
		// matrix.
		if(view.flingRunnable != null) {
			view.flingRunnable.cancelFling();
		}
		view.flingRunnable = new FlingRunnable(view,
				(int)velocityX, (int)velocityY);
		view.postOnAnimation(view.flingRunnable);
		return super.onFling(event1, event2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent event) {
		view.performLongClick();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		// A double-tap listener takes the single tap entirely, skipping touchListener and
		// performClick.
		if(view.doubleTapListener != null) {
			return view.doubleTapListener.onSingleTapConfirmed(event);
		}
		// TouchListener clears clickPending when the finger moves beyond a small threshold, so a
		// tap that ends a drag is not reported.
		if(view.touchListener != null && view.clickPending) {
			view.clickPending = false;
			view.touchListener.onSingleTap(view, event);
		}
		return view.performClick();
	}
}
