/*
 * Ties an unzip result back to the Book that was being unzipped: the UnzipListener callback
 * carries only the dialog and result string, so the book is stored at construction and passed as
 * the first argument to onBookUnzipped.
 */
package net.garralin.scanviewer;

import net.garralin.scanviewer.Utils.UnzipListener;
import net.garralin.scanviewer.Utils.UnzipProgressDialog;
import net.garralin.scanviewer.store.Book;

/**
 * Captures the Book at construction so PreviewListener.onBookUnzipped receives it.
 */
final class UnzipResultListener implements UnzipListener {

    private final PreviewListener target;

    /**
     * Fixed per listener, so a separate instance is needed for each book being unzipped.
     */
    private final Book book;

    private void dispatch(UnzipProgressDialog unzipProgressDialog, String result) {
        target.onBookUnzipped(book, unzipProgressDialog, result);
    }

    public UnzipResultListener(PreviewListener target, Book book) {
        this.target = target;
        this.book = book;
    }

    @Override
    public final void onUnzipFinished(UnzipProgressDialog unzipProgressDialog, String result) {
        dispatch(unzipProgressDialog, result);
    }
}
