/*
 * Reacts to each list emitted by the adapter's LiveData. It reports changed ranges or inserted
 * items through the adapter's callbacks, then stores the list as the adapter's items, reversed
 * when the adapter is reversed. The comparison reads the old items, so the callbacks must run
 * before items is replaced.
 */
package app.ui.list;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class ItemsObserver implements Observer {
  public final LiveDataListAdapter owner;

  public ItemsObserver(LiveDataListAdapter liveDataListAdapter) {
    this.owner = liveDataListAdapter;
  }

  @Override
  public final void onChanged(Object obj) {
    List list = (List) obj;
    Intrinsics.checkNotNullParameter(this.owner, "this$0");
    // Equal sizes are treated as in-place updates; otherwise the size difference is reported as
    // inserted items.
    if (list.size() == this.owner.items.size()) {
      // Collect the changed positions into contiguous ranges
      List<IntProgression> changedRanges = new ArrayList<>();
      int i = 0;
      for (Object item : list) {
        int nextIndex = i + 1;
        // Items are stored reversed in reversed mode, so index i is compared with its mirror; with
        // 5 items, i = 0 is checked against index 4.
        if (!Intrinsics.areEqual(item, this.owner.items.get(this.owner.reversed ? (this.owner.items.size() - i) - 1 : i))) {
          boolean merged = false;
          Iterator<IntProgression> it = changedRanges.iterator();
          while (true) {
            if (!it.hasNext()) {
              break;
            }
            IntProgression range = it.next();
            // A changed index joins a range it directly touches: changes at 2, 3 and 4 become one
            // range 2..4, while 2 and 5 stay separate.
            if (nextIndex == range.getFirst()) {
              changedRanges.remove(range);
              changedRanges.add(new IntRange(i, range.getLast()));
              merged = true;
              break;
            } else if (i - 1 == range.getLast()) {
              changedRanges.remove(range);
              changedRanges.add(new IntRange(range.getFirst(), i));
              merged = true;
              break;
            }
          }
          if (!merged) {
            changedRanges.add(new IntRange(i, i));
          }
        }
        i = nextIndex;
      }
      for (IntProgression range : changedRanges) {
        Function2 callback = this.owner.onItemRangeChanged;
        if (callback != null) {
          // Reversed ranges are mirrored back to adapter positions: with 10 items, range 2..4
          // starts at 10 - 1 - 4 = 5 and spans 3.
          callback.invoke(this.owner.reversed ? this.owner.items.size() - 1 - range.getLast() : range.getFirst(), (range.getLast() - range.getFirst()) + 1);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("onItemRangeChanged");
          throw null;
        }
      }
    } else {
      // A reversed adapter calls the optional onReset hook before reporting the insertion, which
      // then starts at 0 instead of the old size.
      if (this.owner.reversed) {
        Function0 onReset = this.owner.onReset;
        if (onReset != null) {
          onReset.invoke();
        }
      }
      Function2 callback = this.owner.onItemRangeInserted;
      if (callback != null) {
        callback.invoke(this.owner.reversed ? 0 : this.owner.items.size(), list.size() - this.owner.items.size());
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("onItemRangeInserted");
        throw null;
      }
    }
    LiveDataListAdapter adapter = this.owner;
    boolean reversed = adapter.reversed;
    Intrinsics.checkNotNullExpressionValue(list, "it");
    // Lists of zero or one element are only copied, since reversing would not change them.
    if (reversed) {
      Intrinsics.checkNotNullParameter(list, "$this$reversed");
      if (list.size() <= 1) {
        list = CollectionsKt.toList(list);
      } else {
        list = CollectionsKt.toMutableList(list);
        Intrinsics.checkNotNullParameter(list, "$this$reverse");
        Collections.reverse(list);
      }
    }
    adapter.items = list;
  }
}
