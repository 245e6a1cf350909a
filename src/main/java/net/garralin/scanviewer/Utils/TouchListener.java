/*
 * Handles raw touches on a TouchImageView. Every event is passed to the scale and gesture
 * detectors first. Outside pinching and zoom animation, a one-finger drag then moves the image
 * matrix. The class decides whether the parent may take over the touch, sets clickPending so
 * GestureListener can tell taps from drags, and pushes the matrix to the view after every event.
 */
package net.garralin.scanviewer.Utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {

	private PointF lastTouch;
	private PointF startTouch;
	final TouchImageView view;

	TouchListener(TouchImageView view) {
		this.view = view;
		lastTouch = new PointF();
		startTouch = new PointF();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		view.scaleDetector.onTouchEvent(event);
		view.gestureDetector.onTouchEvent(event);
		PointF currTouch = new PointF(event.getX(), event.getY());
		// Only NONE, DRAG and FLING allow dragging; during ZOOM or ANIMATE_ZOOM the detectors and
		// animations own the matrix.
		if(view.state == TouchState.NONE ||
				view.state == TouchState.DRAG ||
				view.state == TouchState.FLING) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.clickPending = true;
					lastTouch.set(currTouch);
					startTouch.set(lastTouch);
					// A finger going down stops any fling, so the image holds still under the
					// finger.
					if(view.flingRunnable != null) {
						view.flingRunnable.cancelFling();
					}
					view.setState(TouchState.DRAG);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					view.setState(TouchState.NONE);
					break;
				case MotionEvent.ACTION_MOVE:
					if(view.state == TouchState.DRAG) {
						// The delta is measured from the previous move event, because startTouch
						// is reset at the end of each move.
						float deltaX = currTouch.x - startTouch.x;
						float deltaY = currTouch.y - startTouch.y;
						float fixX = view.computeDragDelta(deltaX, view.viewWidth, view.getImageWidth());
						float fixY = view.computeDragDelta(deltaY, view.viewHeight, view.getImageHeight());
						view.matrix.postTranslate(fixX, fixY);
						RectF zoomedRect = view.getZoomedRect();
						// When the right edge is already in view and the finger moves left, or the
						// left edge and the finger moves right, the parent may intercept the
						// touch; otherwise the view keeps the drag.
						if((deltaX < 0f && zoomedRect.right == 1f) ||
								(deltaX > 0f && zoomedRect.left == 0f)) {
							view.getParent().requestDisallowInterceptTouchEvent(false);
						} else {
							view.getParent().requestDisallowInterceptTouchEvent(true);
						}
						// lastTouch stays at the down point, so moving more than three times
						// ImageUtils.density from where the finger landed cancels the pending tap.
						if(Math.abs(currTouch.x - lastTouch.x) >
								3.0 * ImageUtils.density ||
								Math.abs(currTouch.y - lastTouch.y) >
										3.0 * ImageUtils.density) {
							view.clickPending = false;
						}
						view.fixTranslation();
						startTouch.set(currTouch.x, currTouch.y);
					}
					break;
				case MotionEvent.ACTION_UP:
					view.getParent().requestDisallowInterceptTouchEvent(false);
					break;
			}
		}
		view.setImageMatrix(view.matrix);
		if(view.touchListener != null) {
			view.touchListener.onScale(view);
		}
		return true;
	}
}
