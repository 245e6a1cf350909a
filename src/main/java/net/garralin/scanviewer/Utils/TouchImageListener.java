/*
 * Callbacks a TouchImageView client receives on scale changes, scale end, single taps and double
 * taps.
 */
package net.garralin.scanviewer.Utils;

import android.view.MotionEvent;

public interface TouchImageListener {
	void onScale(TouchImageView view);
	void onScaleEnd(TouchImageView view);
	boolean onSingleTap(TouchImageView view, MotionEvent event);
	boolean onDoubleTap(TouchImageView view, MotionEvent event);
}
