/*
 * Singleton function that wraps any given view in an ItemViewHolder.
 */
package app.adapter;

import android.view.View;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Creates an [ItemViewHolder] for a given view; the position is ignored.
 */
public final class ViewHolderFactory extends Lambda implements Function2 {
    /**
     * Created once by the static initializer and holds no state.
     */
    public static final ViewHolderFactory INSTANCE;

    @Override
    public Object invoke(Object view, Object position) {
        View itemView = (View) view;
        ((Number) position).intValue();
        // Runs after the position has been unboxed, so a null position throws before a null view
        // is reported.
        Intrinsics.checkNotNullParameter(itemView, "view");
        return new ItemViewHolder(itemView);
    }

    public ViewHolderFactory() {
        super(2);
    }

    static {
        ViewHolderFactory factory = new ViewHolderFactory();
        INSTANCE = factory;
    }
}
