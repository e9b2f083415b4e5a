package app.adapter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A mapper which converts positions of the adapter's coordinate system to positions
 * in the coordinate system of an underlying source. Positions listed as non-source
 * positions don't belong to the source and shift the source's items.
 */
public abstract class PositionMapper<T> {
    /**
     * Kept sorted ascending by the constructor; a list passed to the setter is stored as given.
     */
    public List<Integer> nonSourcePositions;
    /**
     * Callbacks that take two integers for inserted and changed ranges.
     */
    public Function2<? super Integer, ? super Integer, Unit> onItemRangeInserted;
    public Function2<? super Integer, ? super Integer, Unit> onItemRangeChanged;


    public final void setNonSourcePositions( List<Integer> positions) {
        nonSourcePositions = (List) positions;
    }

    /**
     * Gets the item at the given index
     * @param index The index of the item in the target coordinate system of this mapper. See [toSourceIndex].
     */
    public abstract T getItem(int index);

    /**
     * Checks whether the item at the given position is loaded
     * @param position The index in the target coordinate system of this mapper.
     * @return Whether the item at the index is loaded
     */
    public abstract boolean isLoaded(int position);

    /**
     * Checks whether the index is in bounds of the source.
     * @param position The index of the item in the target coordinate system of this mapper. See [toSourceIndex]
     * @return Whether the position is "in bounds" of the source of this mapper.
     * @see PositionMapper#toSourceIndex
     */
    public abstract boolean isInBounds(int position);

    /**
     * Loads the item at the given index.
     * @param position The index in the target coordinate system of this mapper.
     * @return The loaded item
     */

    public abstract  Object loadItem(int position,  Continuation<? super T> continuation);

    /**
     * Refreshes the underlying source.
     */
    public abstract void refresh();

    /**
     * Invalidates the underlying source.
     */
    public abstract void invalidate();

    /**
     * Converts the index of an element in this mapper's coordinate system to the source's coordinate system
     * by subtracting the number of non-source positions at or before it.
     * @param index An index in this mapper's target coordinate system.
     * @return The index in the source's coordinate system.
     */
    public int toSourceIndex(int index) {
        int delta = 0;
        Iterator<Integer> iterator = this.nonSourcePositions.iterator();

        while(iterator.hasNext()) {
            int position = iterator.next();
            delta += position <= index ? 1 : 0;
        }

        return index - delta;
    }

    /**
     * Starts with no non-source positions, so indexes pass through unchanged.
     */
    public PositionMapper() {
        this(CollectionsKt.emptyList());
    }

    /**
     * The positions are copied and sorted with PositionComparator so they are held in ascending
     * order.
     */
    public PositionMapper(Collection<Integer> nonSourcePositions) {

        this.nonSourcePositions = CollectionsKt.sortedWith(CollectionsKt.toList(nonSourcePositions), new PositionComparator<>());
    }
}
