package app.dns.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of the app's lists; destroy releases what the holder keeps.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Abstract, so each holder states what it releases.
     */
    public abstract void destroy();
}
