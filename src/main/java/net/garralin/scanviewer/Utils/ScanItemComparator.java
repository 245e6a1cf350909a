package net.garralin.scanviewer.Utils;

import java.util.Comparator;

/**
 * Orders by DOS time, oldest first, as UnzipTask does; both arguments must be net.a.a.b.b instances or compare
 * throws.
 */
final class ScanItemComparator implements Comparator {
    public ScanItemComparator() {}

    @Override
    public int compare(Object a, Object b) { return Integer.compare(((net.a.a.b.b) a).aq(), ((net.a.a.b.b) b).aq()); }
}
