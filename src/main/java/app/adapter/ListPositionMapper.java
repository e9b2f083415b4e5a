/*
 * Serves items straight from an in-memory list. Every in-bounds item therefore counts as already
 * loaded, and refresh and invalidate do nothing.
 */
package app.adapter;

import kotlin.coroutines.Continuation;

import java.util.Collection;
import java.util.List;

/**
 * List-backed implementation of [PositionMapper]
 */
public class ListPositionMapper<T> extends PositionMapper<T> {
    public final List<T> items;

    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    /**
     * Returns the item directly, without suspending and ignoring the continuation.
     */
    @Override
    public Object loadItem(int index, Continuation<? super T> continuation) {
        return items.get(index);
    }

    @Override
    public boolean isLoaded(int index) {
        // Because this is the same as isInBounds, the bind action never launches an asynchronous
        // load for a list source.
        return isInBounds(index);
    }

    @Override
    public boolean isInBounds(int index) {
        return items.size() > index;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void invalidate() {

    }

    public ListPositionMapper( List<? extends T> items,  Collection<Integer> nonSourcePositions) {
        super(nonSourcePositions);
        // Keeps the caller's list itself, so later changes to it show up in lookups.
        this.items = (List<T>) items;
    }

    // Bit 2 of the mask selects the default (empty) non-source positions
    public ListPositionMapper( List list, Collection collection, int mask) {
        super((mask & 2) != 0 ? kotlin.collections.EmptyList.INSTANCE : collection);
        this.items = (List<T>) list;
    }
}
