package net.garralin.scanviewer;

import net.garralin.scanviewer.store.Book;

/**
 * Captures the Book at construction so BookLoader.onBookUnzipped receives it; a non-Book value
 * throws ClassCastException only when unzipping completes.
 */
final class UnzipResultListener implements Utils.UnzipListener {

    private final Object target;

    private final Object book;

    private void dispatch(Utils.UnzipProgressDialog unzipProgressDialog, String result) {
        ((BookLoader) target).onBookUnzipped((Book) book, unzipProgressDialog, result);
    }

    public UnzipResultListener(Object target, Object book) {
        this.target = target;
        this.book = book;
    }

    @Override
    public final void onUnzipFinished(Utils.UnzipProgressDialog unzipProgressDialog, String result) {
        dispatch(unzipProgressDialog, result);
    }
}
