/*
 * Bundles twelve optional adapter and view-holder callbacks in final fields, and any of them may
 * be null. AdapterBuilder builds one through the mask constructor with only its
 * invalidate-all-sources action set, then passes it to ModelAdapter. Equality, hash code and text
 * form are all computed over the same twelve fields, so two bundles match only when each pair of
 * callbacks matches. Callers construct a bundle once and cannot change it afterwards.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.dns.view.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Listeners for adapter and view holder events
 * @param VH The ViewHolder type
 */
public final class EventListeners<VH extends BaseViewHolder> {
    /**
     * AdapterBuilder fills only this slot, with an action that invalidates all of its data
     * sources.
     */
    public final Function0<Unit> onCleanup;
    public final Function1<RecyclerView, Unit> onAttachedToRecyclerView;
    public final Function1<RecyclerView, Unit> onDetachedFromRecyclerView;
    /**
     * The window listeners receive the view holder typed as VH.
     */
    public final Function1<VH, Unit> onViewAttachedToWindow;
    public final Function1<VH, Unit> onViewDetachedFromWindow;
    /**
     * The only listener that returns a value, a Boolean, instead of Unit.
     */
    public final Function1<VH, Boolean> onFailedToRecycleView;
    public final Function1<VH, Unit> onViewRecycled;
    public final Function1<Boolean, Unit> onStableIdsSet;
    /**
     * The observer listeners receive the RecyclerView.AdapterDataObserver being registered or
     * unregistered.
     */
    public final Function1<RecyclerView.AdapterDataObserver, Unit> onAdapterDataObserverRegistered;
    public final Function1<RecyclerView.AdapterDataObserver, Unit> onAdapterDataObserverUnregistered;
    public final Function2<VH, Integer, Unit> onViewHolderBound;
    /**
     * Receives the holder, the position and the payload list.
     */
    public final Function3<VH, Integer, List<Object>, Unit> onViewHolderBoundWithPayload;

    /**
     * Stores each callback as given, nulls included, without copying. The unchecked casts narrow
     * the wildcard parameter types to the exact field types.
     */
    public EventListeners( Function0<Unit> onCleanup,  Function1<? super RecyclerView, Unit> onAttachedToRecyclerView,  Function1<? super RecyclerView, Unit> onDetachedFromRecyclerView,  Function1<? super VH, Unit> onViewAttachedToWindow,  Function1<? super VH, Unit> onViewDetachedFromWindow,  Function1<? super VH, Boolean> onFailedToRecycleView,  Function1<? super VH, Unit> onViewRecycled,  Function1<? super Boolean, Unit> onStableIdsSet,  Function1<? super RecyclerView.AdapterDataObserver, Unit> onAdapterDataObserverRegistered,  Function1<? super RecyclerView.AdapterDataObserver, Unit> onAdapterDataObserverUnregistered,  Function2<? super VH, ? super Integer, Unit> onViewHolderBound,  Function3<? super VH, ? super Integer, ? super List<Object>, Unit> onViewHolderBoundWithPayload) {
        super();
        this.onCleanup = onCleanup;
        this.onAttachedToRecyclerView = (Function1<RecyclerView, Unit>) onAttachedToRecyclerView;
        this.onDetachedFromRecyclerView = (Function1<RecyclerView, Unit>) onDetachedFromRecyclerView;
        this.onViewAttachedToWindow = (Function1<VH, Unit>) (Function1) onViewAttachedToWindow;
        this.onViewDetachedFromWindow = (Function1<VH, Unit>) (Function1) onViewDetachedFromWindow;
        this.onFailedToRecycleView = (Function1<VH, Boolean>) (Function1) onFailedToRecycleView;
        this.onViewRecycled = (Function1<VH, Unit>) (Function1) onViewRecycled;
        this.onStableIdsSet = (Function1<Boolean, Unit>) onStableIdsSet;
        this.onAdapterDataObserverRegistered = (Function1<RecyclerView.AdapterDataObserver, Unit>) onAdapterDataObserverRegistered;
        this.onAdapterDataObserverUnregistered = (Function1<RecyclerView.AdapterDataObserver, Unit>) onAdapterDataObserverUnregistered;
        this.onViewHolderBound = (Function2<VH, Integer, Unit>) (Function2) onViewHolderBound;
        this.onViewHolderBoundWithPayload = (Function3<VH, Integer, List<Object>, Unit>) (Function3) onViewHolderBoundWithPayload;
    }

    /**
     * Only onCleanup is passed on, and only when bit 1 of mask is clear; every other listener
     * reaches the main constructor as null. AdapterBuilder passes 4094, whose bit 1 is clear, so
     * its action survives. The no-argument constructor passes 4095, so nothing is kept.
     */
    public EventListeners( Function0 onCleanup,  Function1 onAttachedToRecyclerView,  Function1 onDetachedFromRecyclerView,  Function1 onViewAttachedToWindow,  Function1 onViewDetachedFromWindow,  Function1 onFailedToRecycleView,  Function1 onViewRecycled,  Function1 onStableIdsSet,  Function1 onAdapterDataObserverRegistered,  Function1 onAdapterDataObserverUnregistered,  Function2 onViewHolderBound,  Function3 onViewHolderBoundWithPayload, int mask) {
        this((mask & 1) != 0 ? null : onCleanup, null, null, null, null, null, null, null, null, null, null, null);
        int attachedToRecyclerViewBit = mask & 2;
        int detachedFromRecyclerViewBit = mask & 4;
        int viewAttachedToWindowBit = mask & 8;
        int viewDetachedFromWindowBit = mask & 0x10;
        int failedToRecycleViewBit = mask & 0x20;
        int viewRecycledBit = mask & 0x40;
        int stableIdsSetBit = mask & 0x80;
        int observerRegisteredBit = mask & 0x100;
        int observerUnregisteredBit = mask & 0x200;
        int viewHolderBoundBit = mask & 0x400;
        int viewHolderBoundWithPayloadBit = mask & 0x800;
    }

    /**
     * Every field ends up null.
     */
    public EventListeners() {
        this(
                (Function0<Unit>)null, null, null, null, null, null, null, null, null, null, null, null, 4095);
    }



    /**
     * Compares the twelve fields in declaration order and stops at the first mismatch.
     */
    @Override
    public boolean equals(Object other) {
        // The same instance returns true before any field is read.
        if (this == other) {
            return true;
        }
        // instanceof ignores the type argument VH, so bundles for different holder types can
        // compare equal.
        if (!(other instanceof EventListeners)) {
            return false;
        }
        EventListeners d = (EventListeners) other;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on this side's
        // callback. Two bundles holding distinct function objects of a class without its own
        // equals are therefore unequal, even if the objects behave alike.
        if (!Intrinsics.areEqual(this.onCleanup, d.onCleanup)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onAttachedToRecyclerView, d.onAttachedToRecyclerView)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onDetachedFromRecyclerView, d.onDetachedFromRecyclerView)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onViewAttachedToWindow, d.onViewAttachedToWindow)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onViewDetachedFromWindow, d.onViewDetachedFromWindow)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onFailedToRecycleView, d.onFailedToRecycleView)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onViewRecycled, d.onViewRecycled)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onStableIdsSet, d.onStableIdsSet)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onAdapterDataObserverRegistered, d.onAdapterDataObserverRegistered)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onAdapterDataObserverUnregistered, d.onAdapterDataObserverUnregistered)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onViewHolderBound, d.onViewHolderBound)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onViewHolderBoundWithPayload, d.onViewHolderBoundWithPayload)) {
            return false;
        }
        return true;
    }
    @Override
    public  int hashCode() {
        // Standard fold with a multiplier of 31 over the same fields equals uses, so equal bundles
        // hash alike. A null field adds 0, and int overflow just wraps.
        int result = (onCleanup == null ? 0 : onCleanup.hashCode()) * 31;
        result = (result + (onAttachedToRecyclerView == null ? 0 : onAttachedToRecyclerView.hashCode())) * 31;
        result = (result + (onDetachedFromRecyclerView == null ? 0 : onDetachedFromRecyclerView.hashCode())) * 31;
        result = (result + (onViewAttachedToWindow == null ? 0 : onViewAttachedToWindow.hashCode())) * 31;
        result = (result + (onViewDetachedFromWindow == null ? 0 : onViewDetachedFromWindow.hashCode())) * 31;
        result = (result + (onFailedToRecycleView == null ? 0 : onFailedToRecycleView.hashCode())) * 31;
        result = (result + (onViewRecycled == null ? 0 : onViewRecycled.hashCode())) * 31;
        result = (result + (onStableIdsSet == null ? 0 : onStableIdsSet.hashCode())) * 31;
        result = (result + (onAdapterDataObserverRegistered == null ? 0 : onAdapterDataObserverRegistered.hashCode())) * 31;
        result = (result + (onAdapterDataObserverUnregistered == null ? 0 : onAdapterDataObserverUnregistered.hashCode())) * 31;
        result = (result + (onViewHolderBound == null ? 0 : onViewHolderBound.hashCode())) * 31;
        // The last field is added without the trailing multiply, so a bundle whose fields are all
        // null hashes to 0.
        result = result + (this.onViewHolderBoundWithPayload == null ? 0 : this.onViewHolderBoundWithPayload.hashCode());
        return result;
    }

    @Override
    public  String toString() {
        // Prints each field as name=value, separated by a comma and space, and closes with a
        // parenthesis. Null fields print as null, so a default bundle begins
        // EventListeners(onCleanup=null, onAttachedToRecyclerView=null.
        StringBuilder sb = new StringBuilder();
        sb.append("EventListeners(onCleanup=");
        sb.append(this.onCleanup).append(", ");
        sb.append("onAttachedToRecyclerView=").append(this.onAttachedToRecyclerView).append(", ");
        sb.append("onDetachedFromRecyclerView=").append(this.onDetachedFromRecyclerView).append(", ");
        sb.append("onViewAttachedToWindow=").append(this.onViewAttachedToWindow).append(", ");
        sb.append("onViewDetachedFromWindow=").append(this.onViewDetachedFromWindow).append(", ");
        sb.append("onFailedToRecycleView=").append(this.onFailedToRecycleView).append(", ");
        sb.append("onViewRecycled=").append(this.onViewRecycled).append(", ");
        sb.append("onStableIdsSet=").append(this.onStableIdsSet).append(", ");
        sb.append("onAdapterDataObserverRegistered=").append(this.onAdapterDataObserverRegistered).append(", ");
        sb.append("onAdapterDataObserverUnregistered=").append(this.onAdapterDataObserverUnregistered).append(", ");
        sb.append("onViewHolderBound=").append(this.onViewHolderBound).append(", ");
        sb.append("onViewHolderBoundWithPayload=").append(this.onViewHolderBoundWithPayload).append(')');
        return sb.toString();
    }

}
