/*
 * One pager page that shows a single image. The pager adapter sets the index and path through
 * setPage before the view is created. onCreateView restores them from saved state when both are
 * unset, tags the view with the index, queues the path on the activity's image cache, loads a
 * bitmap at once and applies the current zoom. onDestroyView cancels the cache request, and the
 * path and index are saved for recreation.
 */
package net.garralin.scanviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.Utils.TouchImageView;
import net.garralin.scanviewer.store.ThumbCache;

/**
 * 페이지 할당을 위한 화면 Fragment
 */
public class PhotoPageFragment extends Fragment {

	/**
	 * -1 until setPage runs; onCreateView treats it as the unset marker.
	 */
	int pageIndex = -1;
	private String path = null;
	PhotoGestureListener viewerListener = null;
	private TouchImageView photoView = null;
	ViewerActivity activity = null;

	// 경로에서 이미지를 생성해서 photoView 에 할당
	private void loadPhoto(String path, TouchImageView photoView) {
		Bitmap bitmap;
		Bitmap result;
		ThumbCache thumbCache = new ThumbCache(getContext());
		bitmap = ImageUtils.loadBitmap(getContext(), thumbCache, path, 360);
		if (bitmap != null) {
			result = ImageUtils.rotateBitmap(path, bitmap, false);
		} else {
			result = BitmapFactory.decodeResource(getResources(), R.drawable.invalid_image);
		}
		photoView.setImageBitmap(result);
		ViewerActivity.setScaleTags(photoView, result.getWidth(), result.getHeight(), activity.rotation);
	}

	public void setPage(int page, String path) {
		pageIndex = page;
		this.path = path;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, Bundle savedInstanceState) {
		// 한면 보기에 대한 레이아웃
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_viewer, container, false);
		// 핀치 알고리즘 지원 이미지 뷰
		photoView = rootView.findViewById(R.id.ivPhoto);
		photoView.setOnTouchImageViewListener(new PhotoTouchListener(this));
		activity = (ViewerActivity) getActivity();
		// 시스템에 의해 죽었을 때의 복구 루틴
		if (savedInstanceState != null && path == null && pageIndex == -1) {
			path = savedInstanceState.getString("path");
			pageIndex = savedInstanceState.getInt("page_index");
		}
		// ScaleMenuListener reads this tag to compare the page with the viewer position.
		photoView.setTag(R.id.ivPhoto, pageIndex);
		// 터치 이벤트 리스너 설정
		viewerListener = activity.pageListener;
		// 이미지 로드 ( 캐쉬 )
		activity.imageCache.enqueue(path, photoView);
		loadPhoto(path, photoView);
		ViewerActivity.applyZoom(photoView, activity.rotation);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Cancels with the same path and view that were queued in onCreateView.
		activity.imageCache.cancelRequest(path, photoView);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
		outState.putInt("page_index", pageIndex);
	}
}
