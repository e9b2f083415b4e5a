/*
 * Exposes a LiveData-backed list as a PositionMapper. refresh subscribes an ItemsObserver that
 * keeps items current and signals changes, and every lookup reads that in-memory list, so any
 * position below its size counts as loaded.
 */
package app.ui.list;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.adapter.PositionMapper;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class LiveDataListAdapter<T> extends PositionMapper<T> {
  public final LifecycleOwner lifecycleOwner;
  public final LiveData<List<T>> liveData;
  public final boolean reversed;
  public final Function0<Unit> onReset;
  public List<? extends T> items;

  public LiveDataListAdapter(LifecycleOwner lifecycleOwner, LiveData liveData, boolean reversed, Function0 onReset, int defaults) {
    super(EmptyList.INSTANCE);
    Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
    Intrinsics.checkNotNullParameter(liveData, "liveData");
    // Bits of defaults mark omitted arguments: bit 4 forces reversed to false and bit 8 forces
    // onReset to null.
    boolean isReversed = (defaults & 4) != 0 ? false : reversed;
    int onResetDefault = defaults & 8;
    this.lifecycleOwner = lifecycleOwner;
    this.liveData = liveData;
    this.reversed = isReversed;
    this.onReset = onResetDefault != 0 ? null : onReset;
    this.items = (List) EmptyList.INSTANCE;
  }

  @Override
  public Object loadItem(int position, Continuation<? super T> continuation) {
    return this.items.get(position);
  }

  @Override
  public T getItem(int position) {
    return this.items.get(position);
  }

  @Override
  public boolean isLoaded(int position) {
    return isInBounds(position);
  }

  @Override
  public boolean isInBounds(int position) {
    return this.items.size() > position;
  }

  @Override
  public void refresh() {
    // Updates follow the owner's lifecycle: they arrive only while the owner is at least started,
    // and a held value is delivered on subscribing.
    this.liveData.observe(this.lifecycleOwner, new ItemsObserver(this));
  }

  @Override
  public void invalidate() {
  }
}
