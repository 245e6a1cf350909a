/*
 * A background thread walks a copy of the given shelves and preloads each type-0 book's cover
 * through a thumbnail cache built at construction. Calling cancel from another thread makes every
 * remaining shelf loop exit at its first book.
 */
package net.garralin.scanviewer.adapter;

import android.content.Context;

import java.util.ArrayList;

import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.Shelf;
import net.garralin.scanviewer.store.ThumbCache;

class BookPreloader extends Thread {
    final ScanListAdapter owner;
    private Context context = null;
    /**
     * Volatile so that the write made in cancel is seen by the loop running in run.
     */
    private volatile boolean running = true;
    private ArrayList<Shelf> shelves = new ArrayList<>();
    private ThumbCache reader = null;

    BookPreloader(ScanListAdapter owner, Context context, ArrayList shelves) {
        this.owner = owner;
        this.context = context;
        // Copies into a typed list, casting each element, so a non-Shelf element throws
        // ClassCastException here.
        for (Object shelf : shelves) {
            this.shelves.add((Shelf) shelf);
        }
        reader = new ThumbCache(context);
    }

    void cancel() {
        running = false;
    }

    @Override
    public void run() {
        String path;
        for (Shelf shelf : shelves) {
            // Stopping or a failed preload ends only the current shelf
            for (Book book : shelf.books) {
                if (!running)
                    break;
                // Reset for each book, so a book that is not type 0 never reuses the previous
                // cover path.
                path = null;
                if (book.type == 0) {
                    path = book.cover;
                }
                if (path != null) {
                    if (!ImageUtils.preloadImage(context, reader, path, 240))
                        break;
                }
            }
        }
    }
}
