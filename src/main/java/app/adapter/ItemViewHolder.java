package app.adapter;

import android.view.View;

import app.dns.view.BaseViewHolder;

/**
 * A view holder which has nothing to clean up.
 */

public final class ItemViewHolder extends BaseViewHolder {

    /**
     * Nothing is held that needs releasing, so destroy does nothing.
     */
    @Override
    public void destroy() {
    }
    public ItemViewHolder(View view) {
       super(view);
    }
}
