/*
 * Receives a PreviewDialog's result: the held Book, or a cancel.
 */
package net.garralin.scanviewer.Utils;

import net.garralin.scanviewer.store.Book;

public interface ItemCallback {
    void onContinue(Book item);
    void onCancelled();
}
