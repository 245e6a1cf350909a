/*
 * Runs a fling of the zoomed image. The constructor seeds an OverScroller with the matrix's
 * current translation and the allowed bounds. Each run on an animation frame applies the
 * scroller's movement to the view's matrix and reposts itself until the scroller finishes.
 * GestureListener creates and posts it, and a new touch stops it through cancelFling.
 */
package net.garralin.scanviewer.Utils;

import android.graphics.Matrix;
import android.widget.OverScroller;

class FlingRunnable implements Runnable {

	final TouchImageView view;
	OverScroller scroller;
	int lastX, lastY;

	FlingRunnable(TouchImageView view, int velocityX, int velocityY) {
		this.view = view;
		view.setState(TouchState.FLING);
		scroller = new OverScroller(view.context);
		view.matrix.getValues(view.matrixValues);
		int startX = (int)view.matrixValues[Matrix.MTRANS_X];
		int startY = (int)view.matrixValues[Matrix.MTRANS_Y];
		int minX, maxX, minY, maxY;
		// Bounds let an image edge slide up to the view edge: a 2000px-wide image in a 1000px view
		// may translate from -1000 to 0, while an image no wider than the view gets a zero-width
		// range, locking that axis.
		if(view.getImageWidth() > view.viewWidth) {
			minX = view.viewWidth - (int)view.getImageWidth();
			maxX = 0;
		} else {
			minX = maxX = startX;
		}
		if(view.getImageHeight() > view.viewHeight) {
			minY = view.viewHeight - (int)view.getImageHeight();
			maxY = 0;
		} else {
			minY = maxY = startY;
		}
		scroller.fling(startX, startY, velocityX, velocityY,
				minX, maxX, minY, maxY);
		lastX = startX;
		lastY = startY;
	}

	void cancelFling() {
		if(scroller != null) {
			view.setState(TouchState.NONE);
			scroller.forceFinished(true);
		}
	}

	@Override
	public void run() {
		if(view.touchListener != null) {
			view.touchListener.onScale(view);
		}
		if(scroller.isFinished()) {
			scroller = null;
			return;
		}
		if(scroller.computeScrollOffset()) {
			int newX = scroller.getCurrX();
			int newY = scroller.getCurrY();
			// Applies only the step since the last frame, so fixTranslation's corrections in
			// between are kept.
			int deltaX = newX - lastX;
			int deltaY = newY - lastY;
			lastX = newX;
			lastY = newY;
			view.matrix.postTranslate(deltaX, deltaY);
			view.fixTranslation();
			view.setImageMatrix(view.matrix);
			view.postOnAnimation(this);
		}
	}
}
