/*
 * Orders Shelf entries during a sort by delegating each comparison to BookFragment.compareEntries,
 * whose return value is the comparison result.
 */
package net.garralin.scanviewer;

import java.util.Comparator;

import net.garralin.scanviewer.store.Shelf;

final class EntryComparator implements Comparator {

    private final BookFragment target;

    private int dispatch(Object first, Object second) {
        // This is a raw Comparator, so any element that is not a Shelf makes this cast throw
        // ClassCastException.
        return target.compareEntries((Shelf) first, (Shelf) second);
    }

    public EntryComparator(BookFragment target) {
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        return dispatch(first, second);
    }
}
