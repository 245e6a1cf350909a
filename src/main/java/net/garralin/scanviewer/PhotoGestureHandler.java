/*
 * Turns taps and pinches on a page image into viewer actions. A single tap in the outer fifths of
 * the screen first scrolls a zoomed image to that edge, and turns the page only once the edge is
 * shown, in the direction set by the book's side; a middle tap shows the UI. A double tap cycles
 * the scale type, and a pinch stores the zoom and copies it to the other loaded pages in fixed
 * mode. All scale and side settings live on ViewerActivity's static book.
 */
package net.garralin.scanviewer;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.Utils.TouchImageView;

/**
 * Single Tap, Double Tap 등 이미지에 대한 터치 이벤트 처리
 */
final class PhotoGestureHandler implements PhotoGestureListener {
	final ViewerActivity activity;

	PhotoGestureHandler(ViewerActivity activity) {
		this.activity = activity;
	}

	// 싱글 탭이면 화면을 전환하던지 한장 보기일 때 ZOOM 조정
	@Override
	public void onSingleTap(TouchImageView tiv, MotionEvent event, int index) {
		// 메뉴 화면 상태라면 접는다. 즉 원상태로 전환
		if (activity.menuVisible) {
			activity.enterImmersive();
			return;
		}
		int mode = activity.rotation;
		int screenWidth;
		// 회전 값이 1, 3 이면 화면 높이를 폭으로 사용
		if (mode == ViewerActivity.ROTATION_LAND || mode == ViewerActivity.ROTATION_LAND_R) {
			screenWidth = ImageUtils.screenHeight;
		} else {
			screenWidth = ImageUtils.screenWidth;
		}
		float posX = event.getX();
		PointF center = tiv.getScrollPosition();
		RectF rect = tiv.getZoomedRect();
		// Left zone; for a width of 1080 this covers x below 216.
		if (posX < screenWidth * 0.2) {        // 페이지 이동 영역
			// 스크롤 좌상단인지 조사
			if (rect.left > 0.3) {
				tiv.setZoom(tiv.getCurrentZoom(), 0.1f, center.y);
				return;        // 아직 스크롤 처음으로 이루어지지 못함
			}
			// 페이지 방향에 따라 이동할 페이지 결정
			if (ViewerActivity.book.side == ViewerActivity.SIDE_RIGHT) {
				index = ViewerActivity.toPageIndex(index) + 1;
			} else {
				index--;
			}
			if (index >= 0 && index < ViewerActivity.images.size()) {
				activity.pager.setCurrentItem(ViewerActivity.toPageIndex(index));
			}
		} else if (posX > screenWidth * 0.8) {    // 페이지 이동 영역
			// 스크롤 우하단인지 조사
			if (rect.right < 0.7) {
				tiv.setZoom(tiv.getCurrentZoom(), 0.9f, center.y);
				return;        // 아직 스크롤 끝으로 이루어지지 못함
			}
			if (ViewerActivity.book.side == ViewerActivity.SIDE_RIGHT) {
				index = ViewerActivity.toPageIndex(index) - 1;
			} else {
				index++;
			}
			if (index >= 0 && index < ViewerActivity.images.size()) {
				activity.pager.setCurrentItem(ViewerActivity.toPageIndex(index));
			}
		} else {
			activity.showUi();
		}
		// After an edge tap the index may run past either end: past the last image opens the next
		// book, and below zero warns about the first page.
		if (index >= ViewerActivity.images.size()) {
			activity.openNextBook();
		} else if (index < 0) {
			activity.warnFirstPage();
		}
	}

	// 더블 탭 하면 폭(크기)고정, 높이(크기)고정, 지정값고정
	@Override
	public void onDoubleTap(TouchImageView view, MotionEvent event, int index) {
		// Cycles height, then width, then fixed, then height again. Fixed zoom is one above the
		// larger of the height and width scale tags, capped at 7; for example, tags 1.2 and 2.5
		// give 3.5. Any other scale type is left unchanged, but the zoom is still applied again.
		float hval, wval;
		switch (ViewerActivity.book.scale.type) {
			case ViewerActivity.SCALE_HEIGHT:
				ViewerActivity.book.scale.type = ViewerActivity.SCALE_WIDTH;
				Toast.makeText(activity, R.string.scale_width, Toast.LENGTH_SHORT).show();
				break;
			case ViewerActivity.SCALE_WIDTH:
				ViewerActivity.book.scale.type = ViewerActivity.SCALE_FIX;
				hval = (Float) view.getTag(R.string.scale_height);
				wval = (Float) view.getTag(R.string.scale_width);
				if (hval > wval) {
					ViewerActivity.book.scale.fix = hval + 1.0f;
				} else {
					ViewerActivity.book.scale.fix = wval + 1.0f;
				}
				if (ViewerActivity.book.scale.fix > 7.0f) {
					ViewerActivity.book.scale.fix = 7.0f;
				}
				Toast.makeText(activity, R.string.scale_user, Toast.LENGTH_SHORT).show();
				break;
			case ViewerActivity.SCALE_FIX:
				ViewerActivity.book.scale.type = ViewerActivity.SCALE_HEIGHT;
				Toast.makeText(activity, R.string.scale_height, Toast.LENGTH_SHORT).show();
				break;
		}
		ViewerActivity.applyZoom(view, activity.rotation);
	}

	// 핀치 줌 시 호출
	@Override
	public void onZoomChanged(TouchImageView view) {
		// The zoom is always stored as the fixed value, but other pages follow it only in fixed
		// mode, and the pinched view itself is skipped.
		ViewerActivity.book.scale.fix = view.getCurrentZoom();
		if (ViewerActivity.book.scale.type == ViewerActivity.SCALE_FIX) {
			int count = activity.pager.getChildCount();
			for (int pos = 0; pos < count; pos++) {
				View v = activity.pager.getChildAt(pos);
				if (v != null) {
					TouchImageView bt = v.findViewById(R.id.ivPhoto);
					if (bt != null && bt != view) {
						ViewerActivity.applyZoom(bt, activity.rotation);
					}
				}
			}
		}
	}
}
