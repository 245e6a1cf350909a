package net.garralin.scanviewer.adapter;

import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.Shelf;

/**
 * Called when a book of a shelf row is tapped (resume false), or by the continue button with a
 * null shelf and resume true.
 */
public interface BookClickListener {
    void onBookClick(Shelf shelf, Book book, boolean resume);
}
