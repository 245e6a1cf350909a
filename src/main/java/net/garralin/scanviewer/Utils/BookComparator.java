/*
 * Orders Book objects by path in natural String order; both arguments must be Book instances.
 */
package net.garralin.scanviewer.Utils;

import java.util.Comparator;

import net.garralin.scanviewer.store.Book;

final class BookComparator implements Comparator {
    public BookComparator() {}

    @Override
    public int compare(Object a, Object b) { return ((Book) a).path.compareTo(((Book) b).path); }
}
