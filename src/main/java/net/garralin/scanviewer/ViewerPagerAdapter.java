package net.garralin.scanviewer;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

// 이미지 경로마다 페이지 Fragment 반환

class ViewerPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Page source of the viewer pager.
	 */
	final ViewerActivity activity;

	ViewerPagerAdapter(ViewerActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// One page per image path.
		return ViewerActivity.images.size();
	}

	@Override
	public Fragment getItem(int position) {
		PhotoPageFragment pageFragment = new PhotoPageFragment();
		// The path comes from the mapped index, while the raw position is stored as the page.
		int pageIndex = ViewerActivity.toPageIndex(position);
		pageFragment.setPage(position, ViewerActivity.images.get(pageIndex));
		return pageFragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// A side change rebuilds every page, since each keeps the path it was made with.
		return POSITION_NONE;
	}
}
