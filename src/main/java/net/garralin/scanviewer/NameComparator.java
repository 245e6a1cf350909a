/*
 * Orders Book items during a sort by delegating each comparison to BookFragment.compareByName,
 * whose return value is the comparison result.
 */
package net.garralin.scanviewer;

import java.util.Comparator;

import net.garralin.scanviewer.store.Book;

final class NameComparator implements Comparator {

    private final BookFragment target;

    private int dispatch(Object first, Object second) {
        // This is a raw Comparator, so any element that is not a Book makes this cast throw
        // ClassCastException.
        return target.compareByName((Book) first, (Book) second);
    }

    public NameComparator(BookFragment target) {
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        return dispatch(first, second);
    }
}
