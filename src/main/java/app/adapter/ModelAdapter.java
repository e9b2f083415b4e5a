/*
 * Adapter whose every behaviour comes from function values passed to the constructor. Item count,
 * ids, view types, view creation, holder creation and binding are delegated to these functions,
 * and lifecycle events are forwarded to an optional EventListeners bundle. Four functions are
 * required; every other one may be null, and each call site then either falls back to a default
 * (id -1, view type 0, recycle result false) or skips the call. Binding records the holder's
 * position in the inherited boundPositions map unless trackingDisabled is set. Payload binding
 * always runs the full bind first, so bindPayloads only layers changes on top of a freshly bound
 * holder.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.BaseAdapter;
import app.dns.view.BaseViewHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

/**
 * VH is the holder type the builder functions produce; incoming holders are cast to BaseViewHolder
 * and passed to functions typed on VH without any further check.
 */
public final class ModelAdapter<VH extends BaseViewHolder> extends BaseAdapter {
    public final Function0<Integer> itemCountProvider;
    public final Function2<ViewGroup, Integer, View> viewBuilder;
    public final Function2<View, Integer, VH> viewHolderBuilder;
    public final Function2<VH, Integer, Unit> bindView;
    public final Function1<Integer, Integer> itemViewTypeProvider;
    public final Function1<Integer, Long> itemIdProvider;
    /**
     * Optional; every lifecycle hook below checks both it and the listener it holds for null
     * before calling.
     */
    public final EventListeners<VH> config;
    public final Function3<VH, Integer, List<Object>, Unit> bindPayloads;
    /**
     * Not final because g clears it after running it, so the action fires at most once for the
     * life of the adapter.
     */
    public Function0<Unit> detachAction;

    /**
     * Only the four functions checked below must be non-null; the casts just drop the wildcard
     * bounds so the fields can be invoked with concrete argument types.
     */
    public ModelAdapter(Function0<Integer> getItemCount, Function2<? super ViewGroup, ? super Integer, ? extends View> viewBuilder, Function2<? super View, ? super Integer, ? extends VH> viewHolderBuilder, Function2<? super VH, ? super Integer, Unit> bindView, Function1<? super Integer, Integer> itemViewTypeProvider, Function1<? super Integer, Long> itemIdProvider, EventListeners<VH> eventListeners, Function3<? super VH, ? super Integer, ? super List<Object>, Unit> bindPayloads, Function0<Unit> detachAction) {
        super();
        Intrinsics.checkNotNullParameter(getItemCount, "getItemCount");
        Intrinsics.checkNotNullParameter(viewBuilder, "viewBuilder");
        Intrinsics.checkNotNullParameter(viewHolderBuilder, "viewHolderBuilder");
        Intrinsics.checkNotNullParameter(bindView, "bindView");
        this.itemCountProvider = getItemCount;
        this.viewBuilder = (Function2<ViewGroup, Integer, View>) viewBuilder;
        this.viewHolderBuilder = (Function2<View, Integer, VH>) (Function2) viewHolderBuilder;
        this.bindView = (Function2<VH, Integer, Unit>) (Function2) bindView;
        this.itemViewTypeProvider = (Function1<Integer, Integer>) itemViewTypeProvider;
        this.itemIdProvider = (Function1<Integer, Long>) itemIdProvider;
        this.config = eventListeners;
        this.bindPayloads = (Function3<VH, Integer, List<Object>, Unit>) (Function3) bindPayloads;
        this.detachAction = detachAction;
    }

    @Override
    public int a() {
        // Asks the provider on each call, so the count reflects whatever the provider reads at
        // that moment; a null result from the provider would throw while unboxing.
        return this.itemCountProvider.invoke().intValue();
    }

    @Override
    public long b(int i) {
        Long id;
        // With no id provider, or a provider that returns null, the id is -1; for example,
        // position 3 without a provider yields -1.
        if (this.itemIdProvider == null) {
            id = null;
        } else {
            id = (Long) this.itemIdProvider.invoke(Integer.valueOf(i));
        }
        return id == null ? -1 : id.longValue();
    }

    @Override
    public int c(int i) {
        Integer viewType;
        // Falls back to view type 0 when there is no provider or it returns null, so by default
        // every item shares one type.
        if (this.itemViewTypeProvider == null) {
            viewType = null;
        } else {
            viewType = (Integer) this.itemViewTypeProvider.invoke(Integer.valueOf(i));
        }
        return viewType == null ? 0 : viewType.intValue();
    }

    @Override
    public void g(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        EventListeners<VH> eventListeners = this.config;
        if (eventListeners != null) {
            Function1<RecyclerView, Unit> listener = eventListeners.onAttachedToRecyclerView;
            if (listener != null) {
                listener.invoke(recyclerView);
            }
        }
        // The stored action runs after the attach listener and is then cleared, so a second call
        // to g finds null and runs nothing.
        Function0<Unit> action = this.detachAction;
        if (action != null) {
            action.invoke();
        }
        this.detachAction = null;
    }

    @Override
    public void h(RecyclerView.ViewHolder viewHolder, int i) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Unless tracking is disabled, the holder is mapped to the position it is being bound at;
        // a holder rebound at another position overwrites its earlier entry, since map keys are
        // unique.
        if (!this.trackingDisabled) {
            ((Map) this.boundPositions).put(holder, Integer.valueOf(i));
        }
        ((Function2) this.bindView).invoke(holder, Integer.valueOf(i));
        // The listener sees the holder only after bindView has filled it.
        EventListeners<VH> eventListeners = this.config;
        if (eventListeners != null) {
            Function2<VH, Integer, Unit> listener = eventListeners.onViewHolderBound;
            if (listener != null) {
                ((Function2) listener).invoke(holder, Integer.valueOf(i));
            }
        }
    }

    @Override
    public void i(RecyclerView.ViewHolder viewHolder, int i, List list) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(list, "payloads");
        // Runs the full bind, including position tracking and the onViewHolderBound listener,
        // before the payload binder, so payload handlers always see a fully bound holder; an empty
        // payload list still goes through both steps.
        h(holder, i);
        Function3<VH, Integer, List<Object>, Unit> payloadBinder = this.bindPayloads;
        if (payloadBinder != null) {
            ((Function3) payloadBinder).invoke(holder, Integer.valueOf(i), list);
        }
        EventListeners<VH> eventListeners = this.config;
        if (eventListeners != null) {
            Function3<VH, Integer, List<Object>, Unit> listener = eventListeners.onViewHolderBoundWithPayload;
            if (listener != null) {
                ((Function3) listener).invoke(holder, Integer.valueOf(i), list);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder j(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // The same int serves as the view type for both builders: viewBuilder creates the view
        // from the parent, then viewHolderBuilder wraps that view; only viewBuilder is given the
        // parent.
        return (BaseViewHolder) this.viewHolderBuilder.invoke(this.viewBuilder.invoke(viewGroup, Integer.valueOf(i)), Integer.valueOf(i));
    }

    @Override
    public void k(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        EventListeners<VH> eventListeners = this.config;
        if (eventListeners != null) {
            Function1<RecyclerView, Unit> listener = eventListeners.onDetachedFromRecyclerView;
            if (listener != null) {
                listener.invoke(recyclerView);
            }
        }
    }

    @Override
    public boolean l(RecyclerView.ViewHolder viewHolder) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        EventListeners<VH> eventListeners = this.config;
        Boolean bool = null;
        if (eventListeners != null) {
            Function1 listener = eventListeners.onFailedToRecycleView;
            if (listener != null) {
                // A null result from the listener counts as false, as do a missing config or a
                // missing listener.
                bool = (Boolean) listener.invoke(holder);
            }
        }
        return bool == null ? false : bool.booleanValue();
    }

    @Override
    public void m(RecyclerView.ViewHolder viewHolder) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        EventListeners<VH> eventListeners = this.config;
        if (eventListeners != null) {
            Function1<VH, Unit> listener = eventListeners.onViewAttachedToWindow;
            if (listener != null) {
                ((Function1) listener).invoke(holder);
            }
        }
    }

    @Override
    public void n(RecyclerView.ViewHolder viewHolder) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        EventListeners<VH> eventListeners = this.config;
        if (eventListeners != null) {
            Function1<VH, Unit> listener = eventListeners.onViewDetachedFromWindow;
            if (listener != null) {
                ((Function1) listener).invoke(holder);
            }
        }
    }

    @Override
    public void o(RecyclerView.ViewHolder viewHolder) {
        BaseViewHolder holder = (BaseViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        EventListeners<VH> eventListeners = this.config;
        if (eventListeners != null) {
            Function1<VH, Unit> listener = eventListeners.onViewRecycled;
            if (listener != null) {
                ((Function1) listener).invoke(holder);
            }
        }
    }

    @Override
    public void p(RecyclerView.AdapterDataObserver observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        // Registration happens before the listener runs, so the listener sees the observer already
        // added to a_4.
        this.a_4.registerObserver(observer);
        EventListeners<VH> eventListeners = this.config;
        if (eventListeners != null) {
            Function1<RecyclerView.AdapterDataObserver, Unit> listener = eventListeners.onAdapterDataObserverRegistered;
            if (listener != null) {
                listener.invoke(observer);
            }
        }
    }

    @Override
    public void r(RecyclerView.AdapterDataObserver observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        // Mirrors p: the observer is removed from a_4 before the unregister listener is told.
        this.a_4.unregisterObserver(observer);
        EventListeners<VH> eventListeners = this.config;
        if (eventListeners != null) {
            Function1<RecyclerView.AdapterDataObserver, Unit> listener = eventListeners.onAdapterDataObserverUnregistered;
            if (listener != null) {
                listener.invoke(observer);
            }
        }
    }

    @Override
    public void s() {
        EventListeners<VH> eventListeners = this.config;
        if (eventListeners != null) {
            Function0<Unit> cleanup = eventListeners.onCleanup;
            // Only the onCleanup listener is run; s touches neither detachAction nor the
            // boundPositions map.
            if (cleanup != null) {
                cleanup.invoke();
            }
        }
    }
}
