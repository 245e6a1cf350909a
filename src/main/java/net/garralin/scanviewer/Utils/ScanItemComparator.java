package net.garralin.scanviewer.Utils;

import java.util.Comparator;

/**
 * Orders via UnzipTask.compareEntries; both arguments must be net.a.a.b.b instances or compare
 * throws.
 */
final class ScanItemComparator implements Comparator {
    public ScanItemComparator() {}

    @Override
    public int compare(Object a, Object b) { return UnzipTask.compareEntries((net.a.a.b.b) a, (net.a.a.b.b) b); }
}
