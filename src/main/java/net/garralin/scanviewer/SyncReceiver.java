/*
 * Forwards sync broadcasts to the book fragment's adapter. Search and analysis actions pass a
 * name, message and percent, and zip progress passes only the percent. Sync done hides the
 * progress and reloads the list when data changed, or just redraws otherwise. An update request
 * reloads only the fragment whose type matches.
 */
package net.garralin.scanviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SyncReceiver extends BroadcastReceiver {
	final BookFragment fragment;
	SyncReceiver(BookFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before the adapter exists are ignored.
		if (intent == null || fragment.adapter == null) return ;
		String action = intent.getAction();
		if (action.equals("net.garralin.scanviewer.SEARCH_DATA") || action.equals("net.garralin.scanviewer.ANALSYS_DATA")) {
			String name = intent.getStringExtra("data0");
			String message = intent.getStringExtra("data1");
			int progress = intent.getIntExtra("percent", 0);
			fragment.adapter.setMode(action, name, message, progress);
		} else if (action.equals("net.garralin.scanviewer.ZIP_PROGRESS")) {
			int progress = intent.getIntExtra("percent", 0);
			fragment.adapter.setMode(action, null, null, progress);
		} else if (action.equals("net.garralin.scanviewer.SYNC_DONE")) {
			// False when the extra is absent, which gives only a redraw.
			boolean syncUpdate = intent.getBooleanExtra("sync_update", false);
			fragment.adapter.setZipProgressVisible(false);
			if (syncUpdate) {
				// Same order as at creation: load the books, then sort and pack them for the
				// adapter.
				fragment.loadBooks();
				fragment.sortBooks();
			} else {
				fragment.adapter.notifyDataSetChanged();
			}
		} else if (action.equals("net.garralin.scanviewer.REQ_UPDATE")) {
			String type = intent.getStringExtra("type");
			int bookType = -1;
			// "folder" maps to 0 and "zip" to 1; any other string gives -1.
			if (type.equals("folder")) {
				bookType = 0;
			} else if (type.equals("zip")) {
				bookType = 1;
			}
			if (bookType == fragment.bookType) {
				fragment.loadBooks();
				fragment.sortBooks();
			}
		}
	}
}
