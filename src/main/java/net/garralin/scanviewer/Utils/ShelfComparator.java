/*
 * Orders Shelf objects by title in natural String order; both arguments must be Shelf instances.
 */
package net.garralin.scanviewer.Utils;

import java.util.Comparator;

import net.garralin.scanviewer.store.Shelf;

final class ShelfComparator implements Comparator {
    public ShelfComparator() {}

    @Override
    public int compare(Object a, Object b) { return ((Shelf) a).title.compareTo(((Shelf) b).title); }
}
