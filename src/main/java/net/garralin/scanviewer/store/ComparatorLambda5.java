package net.garralin.scanviewer.store;

import java.util.Comparator;

// $FF: synthetic class
final class ComparatorLambda5 implements Comparator {
    private final int invoke(Object o, Object o1) {
        return ((String)o).compareTo((String)o1);
    }

    public ComparatorLambda5() {}

    /**
     * Both arguments are cast to String; other element types throw ClassCastException.
     */
    @Override
    public final int compare(Object o, Object o1) {
        return this.invoke(o, o1);
    }
}
