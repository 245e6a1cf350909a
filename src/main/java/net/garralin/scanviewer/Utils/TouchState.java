/*
 * States a TouchImageView passes through: idle, dragging, pinching, flinging and animating zoom.
 */
package net.garralin.scanviewer.Utils;

enum TouchState {
	NONE,
	DRAG,
	ZOOM,
	FLING,
	ANIMATE_ZOOM
}
