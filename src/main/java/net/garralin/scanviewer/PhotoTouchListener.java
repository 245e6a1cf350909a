/*
 * Bridges a TouchImageView page and its PhotoPageFragment. Live scaling is ignored, while finished
 * pinches and taps go upward, and fragment.pageIndex tells the viewer listener which page was
 * touched.
 */
package net.garralin.scanviewer;

import android.view.MotionEvent;

import net.garralin.scanviewer.Utils.TouchImageListener;
import net.garralin.scanviewer.Utils.TouchImageView;

/**
 * Passes a page's taps and finished pinches to its fragment's viewerListener, with the page index.
 */
final class PhotoTouchListener implements TouchImageListener {
	final PhotoPageFragment fragment;

	PhotoTouchListener(PhotoPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScale(TouchImageView view) {

	}

	@Override
	public void onScaleEnd(TouchImageView view) {
		// Only the end of a pinch is passed on, so the listener sees the settled zoom.
		fragment.viewerListener.onZoomChanged(view);
	}

	@Override
	public boolean onSingleTap(TouchImageView view, MotionEvent event) {
		fragment.viewerListener.onSingleTap(view, event, fragment.pageIndex);
		// Returning true consumes the tap.
		return true;
	}

	@Override
	public boolean onDoubleTap(TouchImageView view, MotionEvent event) {
		fragment.viewerListener.onDoubleTap(view, event, fragment.pageIndex);
		return true;
	}
}
