package net.garralin.scanviewer;

import net.garralin.scanviewer.adapter.BookClickListener;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.Shelf;

/**
 * Forwards the shelf, book and checked flag to BookFragment.onBookSelected unchanged; the target is
 * cast on each click.
 */
final class BookFragmentClickListener implements BookClickListener {

    private final Object target;

    private void dispatch(Shelf shelf, Book book, boolean isChecked) {
        ((BookFragment) target).onBookSelected(shelf, book, isChecked);
    }

    public BookFragmentClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onBookClick(Shelf shelf, Book book, boolean isChecked) {
        dispatch(shelf, book, isChecked);
    }
}
