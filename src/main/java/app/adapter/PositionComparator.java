/*
 * Orders boxed integers in ascending order; PositionMapper sorts its non-source positions with it.
 */
package app.adapter;

import java.util.Comparator;

/**
 * Default comparator to order integers
 */
public final class PositionComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // Elements that are not a Number throw ClassCastException.
        return kotlin.comparisons.ComparisonsKt.compareValues(((Number)first).intValue(), ((Number)second).intValue());
    }
}
