package net.garralin.scanviewer;

import android.support.v4.view.ViewPager;

/**
 * The current position, page number and title follow the page the pager shows.
 */
final class PageChangeHandler implements ViewPager.OnPageChangeListener {
	final ViewerActivity activity;

	PageChangeHandler(ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// The pager index is mapped back, since right-side mode reverses the order.
		ViewerActivity.position = ViewerActivity.toPageIndex(index);
		activity.updatePageNumber(ViewerActivity.position);
		activity.updateTitle(ViewerActivity.position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
