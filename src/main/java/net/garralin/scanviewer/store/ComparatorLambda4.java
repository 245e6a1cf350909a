package net.garralin.scanviewer.store;

import java.util.Comparator;

// $FF: synthetic class
final class ComparatorLambda4 implements Comparator {
    private final int invoke(Object o, Object o1) {
        return ((String)o).compareTo((String)o1);
    }

    public ComparatorLambda4() {}

    /**
     * Both arguments are cast to String; other element types throw ClassCastException.
     */
    @Override
    public final int compare(Object o, Object o1) {
        return this.invoke(o, o1);
    }
}
