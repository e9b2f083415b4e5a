/*
 * Every RecyclerView.Adapter callback overridden here is final and passes its arguments unchanged
 * to one abstract method, returning that method's result where the callback has one. Subclasses
 * therefore supply all behaviour through those methods, including observer registration, which the
 * final overrides hand to p and r. The inner Observers class goes the other way and calls
 * RecyclerView.Adapter's own registration and range notifications directly.
 */
package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dns.view.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter base that hands each RecyclerView.Adapter callback to the short-named method its
 * subclass implements; a_4 reaches the adapter's own observers.
 */
public abstract class BaseAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    /** When set, bound positions are not recorded. */
    public boolean trackingDisabled;
    /** The position each holder was last bound to. */
    public final Map<BaseViewHolder, Integer> boundPositions = new HashMap<>();
    /**
     * One Observers instance per adapter; as an inner class it is bound to this adapter.
     */
    public final Observers a_4 = new Observers();

    /** The adapter's observers: registration and range notifications. */
    public final class Observers {
        /**
         * BaseAdapter.super skips the final override, which would hand the observer to p, and
         * registers it with RecyclerView.Adapter itself.
         */
        public void registerObserver(RecyclerView.AdapterDataObserver observer) {
            BaseAdapter.super.registerAdapterDataObserver(observer);
        }

        /**
         * Likewise removes it from RecyclerView.Adapter without going through r.
         */
        public void unregisterObserver(RecyclerView.AdapterDataObserver observer) {
            BaseAdapter.super.unregisterAdapterDataObserver(observer);
        }

        /** count items from position changed. */
        public void c(int position, int count, Object payload) {
            // Each registered observer is told, with the payload, that count positions changed
            // from position; e.g. c(2, 3, p) covers positions 2 to 4.
            notifyItemRangeChanged(position, count, payload);
        }

        /** count items were inserted at position. */
        public void d(int position, int count) {
            // Observers learn that positions position to position + count - 1 are new.
            notifyItemRangeInserted(position, count);
        }
    }

    public abstract int a();

    public abstract long b(int position);

    public abstract int c(int position);

    public abstract void g(RecyclerView recyclerView);

    public abstract void h(RecyclerView.ViewHolder holder, int position);

    public abstract void i(RecyclerView.ViewHolder holder, int position, List payloads);

    public abstract RecyclerView.ViewHolder j(ViewGroup parent, int viewType);

    public abstract void k(RecyclerView recyclerView);

    public abstract boolean l(RecyclerView.ViewHolder holder);

    public abstract void m(RecyclerView.ViewHolder holder);

    public abstract void n(RecyclerView.ViewHolder holder);

    public abstract void o(RecyclerView.ViewHolder holder);

    public abstract void p(RecyclerView.AdapterDataObserver observer);

    public abstract void r(RecyclerView.AdapterDataObserver observer);

    /** Cleanup hook of the adapter. */
    public abstract void s();

    /**
     * Returns a() unchanged; RecyclerView uses it as the item count.
     */
    @Override
    public final int getItemCount() {
        return a();
    }

    @Override
    public final long getItemId(int position) {
        return b(position);
    }

    @Override
    public final int getItemViewType(int position) {
        return c(position);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        g(recyclerView);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        h(holder, position);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        i(holder, position, payloads);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast is checked only against BaseViewHolder, the erased bound of VH, so j must
        // return one or this throws ClassCastException.
        return (VH) j(parent, viewType);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        k(recyclerView);
    }

    @Override
    public final boolean onFailedToRecycleView(VH holder) {
        // l's answer is returned to RecyclerView as is.
        return l(holder);
    }

    @Override
    public final void onViewAttachedToWindow(VH holder) {
        m(holder);
    }

    @Override
    public final void onViewDetachedFromWindow(VH holder) {
        n(holder);
    }

    @Override
    public final void onViewRecycled(VH holder) {
        o(holder);
    }

    @Override
    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Registration through RecyclerView's own path ends in p; only Observers.registerObserver
        // reaches RecyclerView.Adapter's registration.
        p(observer);
    }

    @Override
    public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        r(observer);
    }
}
