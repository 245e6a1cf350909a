package net.garralin.scanviewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

import net.garralin.scanviewer.Utils.ItemCallback;
import net.garralin.scanviewer.Utils.UnzipProgressDialog;
import net.garralin.scanviewer.store.Book;

/**
 * Answer to the next book preview: continue opens the book in a new viewer from its first page,
 * unzipping a zip book first; cancel stays in this book.
 */
final class PreviewListener implements ItemCallback {
	final ViewerActivity activity;

	PreviewListener(ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onContinue(Book item) {
		if (item.type == ViewerActivity.TYPE_FOLDER) {
			ArrayList<String> images = activity.pathHelper.listSortedFiles(item.path, item.sort);
			openViewer(item, images, null);
		} else {
			new UnzipProgressDialog(activity, item, new UnzipResultListener(this, item)).show();
		}
	}

	@Override
	public void onCancelled() {
		activity.navigating = false;
	}

	// Called when the unzip dialog closes; a null path means the unzip failed.
	void onBookUnzipped(Book book, UnzipProgressDialog dialog, String path) {
		if (path != null) {
			ArrayList<String> images = activity.pathHelper.listSortedFiles(path, book.sort);
			openViewer(book, images, dialog.getPageData());
		} else {
			Toast.makeText(activity, dialog.getStatusText(), Toast.LENGTH_LONG).show();
			activity.navigating = false;
		}
	}

	void onDialogDismissed(DialogInterface dialog) {
		activity.navigating = false;
	}

	private void openViewer(Book book, ArrayList<String> images, ArrayList<byte[]> entryBytes) {
		Intent intent = new Intent(activity, ViewerActivity.class);
		intent.putExtra("byNextView", true);
		intent.putExtra("images", images);
		intent.putExtra("position", 0);
		intent.putExtra("book", book);
		intent.putExtra("entriesRawName", entryBytes);
		activity.startActivity(intent);
		activity.finish();
	}
}
