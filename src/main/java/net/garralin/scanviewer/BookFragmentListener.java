/*
 * Handles the continue dialog's result: a chosen path opens the book at that page through the
 * fragment, and cancelling opens SelectActivity for the static currentBook.
 */
package net.garralin.scanviewer;

import android.content.Intent;

import net.garralin.scanviewer.Utils.PathCallback;

/**
 * 이어보기 다이얼로그 선택 처리
 */
final class BookFragmentListener implements PathCallback {
	final BookFragment fragment;

	BookFragmentListener(BookFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPathSelected(String path) {
		fragment.openBook(path);
	}

	@Override
	public void onCancelled() {
		Intent intent = new Intent(fragment.getActivity(), SelectActivity.class);
		intent.putExtra("book", BookFragment.currentBook);
		fragment.startActivity(intent);
	}
}
