/*
 * Applies a page-side menu choice in the viewer. The item id picks a side and an icon, and any
 * other id falls back to the left side. The change is applied only when the side differs: it is
 * stored on the static book and saved through bookStore, then the pager, side labels and icon are
 * updated.
 */
package net.garralin.scanviewer;

import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.widget.ImageView;

final class PageSideMenuListener implements MenuBuilder.Callback {
	final ViewerActivity activity;

	PageSideMenuListener(ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		int resId, side = 0;
		// 페이지 정렬 방향에 의해 화면 시작 페이지 결정  ( 한장 보기 포함 )
		switch (item.getItemId()) {
			case R.id.page_center:
				resId = R.drawable.ic_page_center;
				side = ViewerActivity.SIDE_CENTER;
				break;
			case R.id.page_right:
				resId = R.drawable.ic_page_right;
				side = ViewerActivity.SIDE_RIGHT;
				break;
			default:
				resId = R.drawable.ic_page_left;
				side = ViewerActivity.SIDE_LEFT;
		}
		if (ViewerActivity.book.side != side) {
			ViewerActivity.book.side = side;
			activity.bookStore.updateSide(ViewerActivity.book);
			activity.pager.setSide(ViewerActivity.book.side);
			activity.updateSideLabels();
			// Moves the pager so the current logical position stays on screen under the new side's
			// page order.
			activity.pager.setCurrentItem(ViewerActivity.toPageIndex(ViewerActivity.position));
			((ImageView) activity.findViewById(R.id.ivPageSide)).setImageResource(resId);
		}
		return true;
	}

	@Override
	public void onMenuModeChange(MenuBuilder menu) {

	}
}
