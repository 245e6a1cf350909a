/*
 * Adapts the adapter package's BookClickListener callback to a BookFragment, so each book click
 * from the adapter reaches onBookSelected on the fragment supplied at construction.
 */
package net.garralin.scanviewer;

import net.garralin.scanviewer.adapter.BookClickListener;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.Shelf;

/**
 * Forwards the shelf, book and checked flag to BookFragment.onBookSelected unchanged.
 */
final class BookFragmentClickListener implements BookClickListener {

    /**
     * Held for the listener's whole lifetime, so the fragment stays reachable for as long as the
     * adapter keeps this listener.
     */
    private final BookFragment target;

    private void dispatch(Shelf shelf, Book book, boolean isChecked) {
        target.onBookSelected(shelf, book, isChecked);
    }

    public BookFragmentClickListener(BookFragment target) {
        this.target = target;
    }

    @Override
    public final void onBookClick(Shelf shelf, Book book, boolean isChecked) {
        dispatch(shelf, book, isChecked);
    }
}
