/*
 * Callbacks a page image sends to the viewer: single and double taps with the page index, and zoom
 * changes.
 */
package net.garralin.scanviewer;

import android.view.MotionEvent;

import net.garralin.scanviewer.Utils.TouchImageView;

/**
 * 이미지 터치 처리
 */
interface PhotoGestureListener {
	void onSingleTap(TouchImageView view, MotionEvent event, int index);
	void onDoubleTap(TouchImageView tiv, MotionEvent event, int index);
	void onZoomChanged(TouchImageView tiv);
}
