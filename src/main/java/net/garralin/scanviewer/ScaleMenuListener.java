/*
 * Applies a scale type chosen from the menu. Unknown items fall back to width scale, and choosing
 * the current type does nothing. Otherwise the type is stored on the static book, the zoom is
 * applied again to the loaded pages, and the toolbar icon is changed.
 */
package net.garralin.scanviewer;

import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import net.garralin.scanviewer.Utils.TouchImageView;

final class ScaleMenuListener implements MenuBuilder.Callback {
	final ViewerActivity activity;

	ScaleMenuListener(ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		int type = ViewerActivity.SCALE_WIDTH;
		// 이미지 확대 방식을 알맞게 선택
		switch (item.getItemId()) {
			case R.id.scale_width:
				type = ViewerActivity.SCALE_WIDTH;
				break;
			case R.id.scale_height:
				type = ViewerActivity.SCALE_HEIGHT;
				break;
			case R.id.scale_user:
				type = ViewerActivity.SCALE_FIX;
				break;
		}
		// Returning early leaves the pages and the icon untouched.
		if (ViewerActivity.book.scale.type == type) return true;
		ViewerActivity.book.scale.type = type;
		int count = activity.pager.getChildCount();
		for (int pos = 0; pos < count; pos++) {
			View v = activity.pager.getChildAt(pos);
			if (v != null) {
				TouchImageView ti = v.findViewById(R.id.ivPhoto);
				if (ti != null) {
					// In fixed mode the page at the viewer position keeps its present zoom, and
					// only the other loaded pages are changed. The page index tag set by
					// PhotoPageFragment is mapped through toPageIndex before the comparison.
					if (type == ViewerActivity.SCALE_FIX) {
						int index = (int) ti.getTag(R.id.ivPhoto);
						if (ViewerActivity.toPageIndex(index) != ViewerActivity.position) {
							ViewerActivity.applyZoom(ti, activity.rotation);
						}
					} else {
						ViewerActivity.applyZoom(ti, activity.rotation);
					}
				}
			}
		}
		// 아이콘 변경
		ImageView iv = activity.findViewById(R.id.ivScaleType);
		// The icon follows the stored type, which at this point equals the chosen one.
		switch (ViewerActivity.book.scale.type) {
			case ViewerActivity.SCALE_HEIGHT:
				iv.setImageResource(R.drawable.ic_scale_height);
				break;
			case ViewerActivity.SCALE_WIDTH:
				iv.setImageResource(R.drawable.ic_scale_width);
				break;
			case ViewerActivity.SCALE_FIX:
				iv.setImageResource(R.drawable.ic_scale_fix);
				break;
		}
		return true;
	}

	@Override
	public void onMenuModeChange(MenuBuilder menu) {

	}
}
