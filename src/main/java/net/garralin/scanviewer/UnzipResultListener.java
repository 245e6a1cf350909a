package net.garralin.scanviewer;

import net.garralin.scanviewer.Utils.UnzipListener;
import net.garralin.scanviewer.Utils.UnzipProgressDialog;
import net.garralin.scanviewer.store.Book;

/**
 * Captures the Book at construction so PreviewListener.onBookUnzipped receives it; a non-Book value
 * throws ClassCastException only when unzipping completes.
 */
final class UnzipResultListener implements UnzipListener {

    private final Object target;

    private final Object book;

    private void dispatch(UnzipProgressDialog unzipProgressDialog, String result) {
        ((PreviewListener) target).onBookUnzipped((Book) book, unzipProgressDialog, result);
    }

    public UnzipResultListener(Object target, Object book) {
        this.target = target;
        this.book = book;
    }

    @Override
    public final void onUnzipFinished(UnzipProgressDialog unzipProgressDialog, String result) {
        dispatch(unzipProgressDialog, result);
    }
}
