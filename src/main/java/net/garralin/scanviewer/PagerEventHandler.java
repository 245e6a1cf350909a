package net.garralin.scanviewer;

import net.garralin.scanviewer.Utils.DetectViewPager;

/**
 * Dragging on past the last page offers the next book; before the first page only warns. Each
 * acts only when the page is shown to its edge, and navigating keeps it from firing twice.
 */
final class PagerEventHandler implements DetectViewPager.PagerEvent {
	final ViewerActivity activity;

	PagerEventHandler(ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBeforeStart() {
		if (!activity.navigating && activity.isAtStart()) {
			activity.navigating = true;
			activity.warnFirstPage();
		}
	}

	@Override
	public void onPastEnd() {
		if (!activity.navigating && activity.isAtEnd()) {
			activity.navigating = true;
			activity.openNextBook();
		}
	}
}
