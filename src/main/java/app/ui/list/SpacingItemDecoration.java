/*
 * Adds a fixed vertical gap below each RecyclerView item except the last, with the gap given in dp
 * and converted to pixels once at construction.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

  public final int spacing;

  public SpacingItemDecoration(Context context, int spacingDp, int defaults) {
    super();
    Intrinsics.checkNotNullParameter(context, "context");
    // mask bit 2 selects the default spacing of 12
    int dp = (defaults & 2) != 0 ? 12 : spacingDp;
    // densityDpi / 160 is the dp-to-pixel factor: the default 12 dp at 480 dpi gives 12 * 3 = 36
    // pixels, and the cast drops any fraction.
    this.spacing = (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0F));
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    Intrinsics.checkNotNullParameter(outRect, "outRect");
    Intrinsics.checkNotNullParameter(view, "view");
    Intrinsics.checkNotNullParameter(parent, "parent");
    Intrinsics.checkNotNullParameter(state, "state");
    ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
    // Offsets are cleared first so that a view without a position, given as -1, gets no spacing.
    outRect.set(0, 0, 0, 0);
    RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
    int position;
    if (holder != null) {
      position = holder.getAbsoluteAdapterPosition();
    } else {
      position = -1;
    }
    RecyclerView.Adapter adapter = parent.getAdapter();
    Intrinsics.checkNotNull(adapter);
    int itemCount = adapter.getItemCount();
    // every item but the last gets spacing below it
    if (position >= 0 && position < itemCount - 1) {
      outRect.bottom = this.spacing;
    }
  }
}
