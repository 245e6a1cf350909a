/*
 * Holds a TouchImageView's scale, focus point and scale type; the constructor only copies its
 * arguments into the fields.
 */
package net.garralin.scanviewer.Utils;

import android.widget.ImageView;

class SavedState {

	final TouchImageView view;
	float saveScale;
	float saveFocusX;
	float saveFocusY;
	ImageView.ScaleType saveScaleType;

	SavedState(TouchImageView view,
						 float saveScale, float saveFocusX, float saveFocusY,
						 ImageView.ScaleType saveScaleType) {
		this.view = view;
		this.saveScale = saveScale;
		this.saveFocusX = saveFocusX;
		this.saveFocusY = saveFocusY;
		this.saveScaleType = saveScaleType;
	}
}
