/*
 * Callbacks an animation calls on each update and on cancellation.
 */
package net.garralin.scanviewer.Utils;

public interface AnimationHandler {
	void onUpdate();
	void onCancel();
}
