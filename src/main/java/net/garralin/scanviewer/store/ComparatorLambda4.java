/*
 * Orders values as Strings by natural, case-sensitive compareTo, so "B" sorts before "a";
 * non-String values throw ClassCastException.
 */
package net.garralin.scanviewer.store;

import java.util.Comparator;

final class ComparatorLambda4 implements Comparator {
    private final int invoke(Object left, Object right) {
        return ((String)left).compareTo((String)right);
    }

    public ComparatorLambda4() {}

    @Override
    public final int compare(Object left, Object right) {
        return this.invoke(left, right);
    }
}
