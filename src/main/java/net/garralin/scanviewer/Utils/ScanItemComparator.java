package net.garralin.scanviewer.Utils;

import java.util.Comparator;

import net.a.a.b.FileHeader;

/**
 * Orders by DOS time, oldest first, as UnzipTask does; both arguments must be FileHeader instances or compare
 * throws.
 */
final class ScanItemComparator implements Comparator {
    public ScanItemComparator() {}

    @Override
    public int compare(Object a, Object b) { return Integer.compare(((FileHeader) a).getLastModFileTime(), ((FileHeader) b).getLastModFileTime()); }
}
