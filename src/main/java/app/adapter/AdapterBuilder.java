package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dns.view.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Convenience builder for [ModelAdapter]
 * @param VH The ViewHolder type
 */
public final class AdapterBuilder<VH extends BaseViewHolder> {
    /**
     * Holds no state; it exists only to give the class a companion.
     */
    public static final Companion Companion = new Companion(null);
    public Function2<? super VH, ? super Integer, Unit> bindView;
    public Function2<? super ViewGroup, ? super Integer, ? extends View> viewBuilder;
    public Function0<Integer> itemCount;
    /**
     * This field has no setter here, so build() throws unless it is assigned directly.
     */
    public Function2<? super View, ? super Integer, ? extends VH> viewHolderBuilder;

    public AdapterBuilder() {
    }

    /**
     * The binder is called with the view holder and its adapter position.
     */
    public final void setBindView( Function2<? super VH, ? super Integer, Unit> bindView) {
        this.bindView = bindView;
    }

    /**
     * The count is read through a function, so it reflects the current size each time it is
     * called.
     */
    public final void setItemCount( Function0<Integer> count) {
        this.itemCount = count;
    }

    public final void setViewBuilder( Function2<? super ViewGroup, ? super Integer, ? extends View> viewBuilder) {
        this.viewBuilder = viewBuilder;
    }

    /**
     * Builds the adapter. Will make sure all the required attributes are set
     * @return The [ModelAdapter]
     * @throws IllegalStateException if the properties are not set
     */
    @SuppressWarnings("unchecked")
    public final RecyclerView.Adapter<VH> build() {
        if (viewBuilder == null) throw new IllegalStateException(
                "Cannot create adapter, viewBuilder isn't set.");
        if (itemCount == null) throw new IllegalStateException(
                "Cannot create adapter, itemCount getter isn't set.");
        if (bindView == null) throw new IllegalStateException(
                "Cannot create adapter, view binder isn't set.");
        if (viewHolderBuilder == null) throw new IllegalStateException(
                "Cannot create adapter, viewHolderBuilder isn't set.");

        // The trailing nulls leave every optional argument of the adapter unset.
        return new ModelAdapter<VH>(
                itemCount,
                viewBuilder,
                viewHolderBuilder,
                bindView,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * Companion object
     */
    public final static class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
