/*
 * Builds RecyclerView adapters from Kotlin function objects. SimpleAdapterBuilder checks that its
 * four callbacks are set and hands them to ModelAdapter. AdapterBuilder sits in front of one or
 * more PositionMapper sources. Its bind action maps each adapter position into the sources and
 * chooses model binding, non-model binding or a coroutine load. Its build() checks every required
 * callback, creates the adapter with actions that invalidate or refresh all sources, and gives
 * each source range callbacks that post notices through runOnUiThread. Sources and callbacks must
 * be in place before build(), and the bind action reads the fields again on every call.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dns.view.BaseViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

/**
 * Convenience builder for [ModelAdapter]
 * @param VH The ViewHolder type
 */
final class SimpleAdapterBuilder<VH extends BaseViewHolder> {
    /**
     * Holds no state; its constructor ignores the marker argument it takes.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Called with the holder and the adapter position, and handed to ModelAdapter unchanged.
     */
    public Function2<? super VH, ? super Integer, Unit> bindView;
    public Function2<? super ViewGroup, ? super Integer, ? extends View> viewBuilder;
    public Function0<Integer> itemCount;
    /**
     * There is no setter for viewHolderBuilder, so callers must assign this field directly or
     * build() throws.
     */
    public Function2<? super View, ? super Integer, ? extends VH> viewHolderBuilder;

    public SimpleAdapterBuilder() {
    }

    public final void setBindView( Function2<? super VH, ? super Integer, Unit> bindView) {
        this.bindView = bindView;
    }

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
        // Checks run in this order and stop at the first unset callback, so with both viewBuilder
        // and itemCount missing only the viewBuilder message is thrown.
        if (viewBuilder == null) throw new IllegalStateException(
                "Cannot create adapter, viewBuilder isn't set.");
        if (itemCount == null) throw new IllegalStateException(
                "Cannot create adapter, itemCount getter isn't set.");
        if (bindView == null) throw new IllegalStateException(
                "Cannot create adapter, view binder isn't set.");
        if (viewHolderBuilder == null) throw new IllegalStateException(
                "Cannot create adapter, viewHolderBuilder isn't set.");

        // AdapterBuilder.build() passes its bind action in the slot that bindView fills here. The
        // five slots where it passes the view-type provider, a null, the listeners, the payload
        // binder and the refresh callback are all null here.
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

/**
 * T is the model item type held by the data sources, and VH is the view holder type the callbacks
 * bind.
 */
public final class AdapterBuilder<T, VH extends BaseViewHolder> {

    public static final Companion companion = new Companion(null);

    /**
     * Order matters, because the bind action uses the first source that reports a position as
     * loaded. build() needs at least one entry, and only sources present at build time get range
     * callbacks, while binding reads the live list.
     */
    public final List<PositionMapper<T>> dataSources = new ArrayList();

    public Function2<? super ViewGroup, ? super Integer, ? extends View> viewBuilder;
    public Function0<Integer> itemCount;
    public Function2<? super View, ? super Integer, ? extends VH> viewHolderBuilder;
    /**
     * Receives each range notice as a Function0; build() will not create an adapter while this is
     * null.
     */
    public Function1<? super Function0<Unit>, Unit> runOnUiThread;
    public Function2<? super VH, ? super Integer, Unit> bindNonModelView;

    /**
     * Optional: build() forwards it to ModelAdapter as it is, including null.
     */
    public Function1<? super Integer, Integer> itemViewTypeProvider;
    /**
     * The constructor creates both bind callbacks, and they read the builder's fields on every
     * call, so later setter calls change how rows bind.
     */
    public final Function2<VH, Integer, Unit> onBindViewHolder;
    public final Function3<VH, Integer, List<Object>, Unit> onBindPayloads;

    public Function3<? super VH, ? super Integer, ? super T, Unit> bindModelView;

    /**
     * The bind action increments this before launching each asynchronous load, and the
     * function-reference actions created in build() increment or decrement it too.
     */
    public AtomicInteger loadingCount = new AtomicInteger(0);
    /**
     * Coroutines launched here belong to no lifecycle, so a pending load is not cancelled when the
     * adapter is discarded.
     */
    public GlobalScope scope = GlobalScope.INSTANCE;

    public AdapterBuilder() {
        // Binds the item directly when its data source has it, otherwise loads it asynchronously.
        final class BindAction extends Lambda implements Function2 {
            @Override
            public Unit invoke(Object o, Object o2) {
                BaseViewHolder holder = (BaseViewHolder) o;
                int position = ((Number) o2).intValue();
                Intrinsics.checkNotNullParameter(holder, "holder");
                // Linear search in list order. A source qualifies only if isLoaded is true for the
                // position converted into that source's own index space.
                Iterator<PositionMapper<T>> it = AdapterBuilder.this.dataSources.iterator();
                PositionMapper found = null;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    PositionMapper candidate = it.next();
                    // With non-source positions [0, 3], position 5 has two such positions at or
                    // before it and becomes 3, while position 0 becomes -1.
                    int candidateIndex = candidate.toSourceIndex(position);
                    if (candidate.isLoaded(candidateIndex)) {
                        found = candidate;
                        break;
                    }
                }
                // No source claims the position, for example when the list of sources is empty at
                // bind time, so the row is bound as non-model.
                if (found != null) {
                    int sourceIndex = found.toSourceIndex(position);
                    // A negative source index occurs only when more non-source positions lie at or
                    // before the position than its own value, as with -1 for position 0 above. The
                    // non-model binder then gets the adapter position, not the index.
                    if (sourceIndex < 0) {
                        Function2<? super VH, ? super Integer, Unit> nonModelBinder = AdapterBuilder.this.bindNonModelView;
                        if (nonModelBinder != null) {
                            ((Function2) nonModelBinder).invoke(holder, position);
                        } else {
                            // Throws UninitializedPropertyAccessException naming the property when
                            // the field is null.
                            Intrinsics.throwUninitializedPropertyAccessException("bindNonModelView");
                            throw null;
                        }
                    } else if (found.isInBounds(sourceIndex)) {
                        Function3 modelBinder = AdapterBuilder.this.bindModelView;
                        if (modelBinder != null) {
                            modelBinder.invoke(holder, position, found.getItem(sourceIndex));
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("bindModelView");
                            throw null;
                        }
                    } else {
                        // The source reports the index as loaded but it lies outside its bounds.
                        // The counter goes up before the launch, so it covers the load from the
                        // moment it is queued. LoadAndBindTask then gets the holder, position,
                        // source and source index. With GlobalScope and EmptyCoroutineContext the
                        // task runs on the default dispatcher's threads.
                        AdapterBuilder.this.loadingCount.incrementAndGet();
                        AdapterBuilder<T, VH> adapterBuilder = AdapterBuilder.this;
                        BuildersKt.launch(adapterBuilder.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadAndBindTask(adapterBuilder, holder, position, found, sourceIndex, null));
                    }
                } else {
                    Function2<? super VH, ? super Integer, Unit> nonModelBinder = AdapterBuilder.this.bindNonModelView;
                    if (nonModelBinder != null) {
                        ((Function2) nonModelBinder).invoke(holder, position);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("bindNonModelView");
                        throw null;
                    }
                }
                return Unit.INSTANCE;
            }

            public BindAction() {
                super(2);
            }
        }
        onBindViewHolder = new BindAction();
        // Checks that holder and payload are non-null, unboxes the position and binds nothing. It
        // is passed to ModelAdapter as onBindPayloads.
        final class BindPayloadsAction extends Lambda implements Function3 {
            @Override
            public Unit invoke(Object o, Object o2, Object o3) {
                BaseViewHolder holder = (BaseViewHolder) o;
                ((Number) o2).intValue();
                List list = (List) o3;
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(list, "payload");
                return Unit.INSTANCE;
            }

            public BindPayloadsAction() {
                super(3);
            }
        }
        onBindPayloads = new BindPayloadsAction();
    }

    public final RecyclerView.Adapter<VH> build() {
        // Checks run in this order: sources, viewBuilder, itemCount, bindModelView,
        // bindNonModelView, viewHolderBuilder, runOnUiThread. The first missing one is reported.
        if (this.dataSources.isEmpty()) {
            throw new IllegalStateException("Cannot create Adapter, no DataSource provided.");
        }
        Function2<? super ViewGroup, ? super Integer, ? extends View> viewBuilder = this.viewBuilder;
        if (viewBuilder == null) {
            throw new IllegalStateException("Cannot create adapter, viewBuilder isn't set.");
        }
        Function0<Integer> itemCount = this.itemCount;
        if (itemCount == null) {
            throw new IllegalStateException("Cannot create adapter, itemCount getter isn't set.");
        }
        Function3<? super VH, ? super Integer, ? super T, Unit> bindModelView2 = this.bindModelView;
        if (bindModelView2 == null) {
            throw new IllegalStateException("Cannot create adapter, view binder for model data isn't set.");
        } else if (this.bindNonModelView == null) {
            throw new IllegalStateException("Cannot create adapter, view binder for non-model data isn't set.");
        } else {
            Function2<? super View, ? super Integer, ? extends VH> viewHolderBuilder = this.viewHolderBuilder;
            if (viewHolderBuilder == null) {
                throw new IllegalStateException("Cannot create adapter, viewHolderBuilder isn't set.");
            } else if (this.runOnUiThread != null) {
                // Invalidates every source present when it runs, and becomes the onCleanup
                // listener of the adapter's EventListeners.
                final class ItemCountAction extends Lambda<Unit> implements Function0<Unit> {
                    @Override
                    public Unit invoke() {
                        Iterator<PositionMapper<T>> it = AdapterBuilder.this.dataSources.iterator();
                        while (it.hasNext()) {
                            it.next().invalidate();
                        }
                        return Unit.INSTANCE;
                    }

                    public ItemCountAction() {
                        super(0);
                    }
                }
                // Refreshes every source; it is passed as ModelAdapter's last argument.
                final class DataSourceCallback extends Lambda<Unit> implements Function0<Unit> {
                    @Override
                    public Unit invoke() {
                        Iterator<PositionMapper<T>> it = AdapterBuilder.this.dataSources.iterator();
                        while (it.hasNext()) {
                            it.next().refresh();
                        }
                        return Unit.INSTANCE;
                    }

                    public DataSourceCallback() {
                        super(0);
                    }
                }

                // Mask 4094 has bit 1 clear, so ItemCountAction is kept as onCleanup and every
                // other listener slot is null.
                final ModelAdapter<VH> modelAdapter = new ModelAdapter<VH>(itemCount, viewBuilder, viewHolderBuilder, this.onBindViewHolder, this.itemViewTypeProvider, null, new EventListeners<VH>(new ItemCountAction(), null, null, null, null, null, null, null, null, null, null, null, 4094), this.onBindPayloads, new DataSourceCallback());

                // Wired as each source's insert callback; it posts a range-inserted notice
                // through runOnUiThread.
                final class RangeChangeAction extends Lambda implements Function2 {
                    @Override
                    public Unit invoke(Object o, Object o2) {
                        int start = ((Number) o).intValue();
                        int count = ((Number) o2).intValue();
                        // getRunOnUiThread is read on every call, so the notice goes through
                        // whatever runOnUiThread holds at that moment. Start and count are passed
                        // through unchanged.
                        AdapterBuilder.this.getRunOnUiThread().invoke(new NotifyRangeRemoved(modelAdapter, start, count));
                        return Unit.INSTANCE;
                    }

                    public RangeChangeAction() {
                        super(2);
                    }
                }
                RangeChangeAction insertedCallback = new RangeChangeAction();

                // Wired as each source's change callback; it posts a range-changed notice
                // through runOnUiThread.
                final class MoveAction extends Lambda implements Function2 {
                    @Override
                    public Unit invoke(Object o, Object o2) {
                        int start = ((Number) o).intValue();
                        int count = ((Number) o2).intValue();
                        // Like the other callback, it captures modelAdapter and passes start and
                        // count on unchanged.
                        AdapterBuilder.this.getRunOnUiThread().invoke(new NotifyRangeChanged(modelAdapter, start, count));
                        return Unit.INSTANCE;
                    }

                    public MoveAction() {
                        super(2);
                    }
                }
                MoveAction removedCallback = new MoveAction();

                // The same two callback instances go to every source and replace any range
                // callbacks the source had before.
                Iterator<PositionMapper<T>> it = this.dataSources.iterator();
                while (it.hasNext()) {
                    final PositionMapper<T> next = it.next();
                    Intrinsics.checkNotNullParameter(insertedCallback, "<set-?>");
                    next.onItemRangeInserted = insertedCallback;

                    Intrinsics.checkNotNullParameter(removedCallback, "<set-?>");
                    next.onItemRangeChanged = removedCallback;

                    // Function reference to informLoadingData on this builder; invoking it
                    // increments loadingCount.
                    final class LoadingStartAction extends FunctionReferenceImpl implements Function0 {
                        @Override
                        public Unit invoke() {
                            ((AdapterBuilder) this.receiver).loadingCount.incrementAndGet();
                            return Unit.INSTANCE;
                        }

                        public LoadingStartAction(AdapterBuilder<T, VH> adapterBuilder) {
                            super(0, adapterBuilder, AdapterBuilder.class, "informLoadingData", "informLoadingData()V", 0);
                        }
                    }
                    LoadingStartAction loadingStart = new LoadingStartAction(this);
                    Intrinsics.checkNotNullParameter(loadingStart, "<set-?>");
                    // Function reference to informLoadingDataFinished; invoking it decrements
                    // loadingCount, the reverse of the start action.
                    final class LoadingEndAction extends FunctionReferenceImpl implements Function0 {
                        @Override
                        public Unit invoke() {
                            ((AdapterBuilder) this.receiver).loadingCount.decrementAndGet();
                            return Unit.INSTANCE;
                        }

                        public LoadingEndAction(AdapterBuilder<T, VH> adapterBuilder) {
                            super(0, adapterBuilder, AdapterBuilder.class, "informLoadingDataFinished", "informLoadingDataFinished()V", 0);
                        }
                    }
                    LoadingEndAction loadingEnd = new LoadingEndAction(this);
                    Intrinsics.checkNotNullParameter(loadingEnd, "<set-?>");

                    GlobalScope currentScope = this.scope;

                    Intrinsics.checkNotNullParameter(currentScope, "<set-?>");
                }
                return modelAdapter;
            } else {
                // Reached when runOnUiThread is null after all earlier checks passed.
                throw new IllegalStateException("Cannot create adapter, runOnUiThread isn't set.");
            }
        }
    }

    /**
     * Throws UninitializedPropertyAccessException when unset. Otherwise it returns the stored
     * callback, with its wildcard type narrowed by an unchecked cast.
     */
    public final Function1<Function0<Unit>, Unit> getRunOnUiThread() {
        Function1<? super Function0<Unit>, Unit> callback = this.runOnUiThread;
        if (callback != null) {
            return (Function1<Function0<Unit>, Unit>) (Function1) callback;
        }
        Intrinsics.throwUninitializedPropertyAccessException("runOnUiThread");
        throw null;
    }

    /**
     * Setters reject null through checkNotNullParameter, unlike direct assignment to the public
     * fields.
     */
    public final void setBindModelView(Function3<? super VH, ? super Integer, ? super T, Unit> bindModelView) {
        Intrinsics.checkNotNullParameter(bindModelView, "<set-?>");
        this.bindModelView = bindModelView;
    }

    public final void setBindNonModelView(Function2<? super VH, ? super Integer, Unit> bindNonModelView) {
        Intrinsics.checkNotNullParameter(bindNonModelView, "<set-?>");
        this.bindNonModelView = bindNonModelView;
    }

    public final void setItemCount(Function0<Integer> itemCount) {
        Intrinsics.checkNotNullParameter(itemCount, "<set-?>");
        this.itemCount = itemCount;
    }

    public final void setRunOnUiThread(Function1<? super Function0<Unit>, Unit> runOnUiThread) {
        Intrinsics.checkNotNullParameter(runOnUiThread, "<set-?>");
        this.runOnUiThread = runOnUiThread;
    }

    public final void setViewBuilder(Function2<? super ViewGroup, ? super Integer, ? extends View> viewBuilder) {
        Intrinsics.checkNotNullParameter(viewBuilder, "<set-?>");
        this.viewBuilder = viewBuilder;
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
        }
    }
}
