/*
 * Tests the two RecyclerView adapter builders under Robolectric. The simple builder counts,
 * creates and binds rows from callbacks. The data-source builder maps adapter positions to source
 * items, binds rows the source does not own through a separate callback, loads missing items
 * asynchronously and passes source change events on to observers. Each test first calls build()
 * with a required piece missing and checks the exact IllegalStateException message, then supplies
 * that piece.
 */
package app.adapter;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    @Test
    public void simpleBuilderCreatesBindsAndCounts() {
        List<String> bound = new ArrayList<>();
        SimpleAdapterBuilder<ItemViewHolder> builder = new SimpleAdapterBuilder<>();
        builder.setItemCount(() -> 3);
        builder.setViewBuilder((group, type) -> new View(context));
        builder.setBindView((holder, position) -> { bound.add(position + ":" + holder.getClass().getSimpleName()); return Unit.INSTANCE; });
        // With count, view and bind callbacks set, only the missing view holder factory stops
        // build().
        assertEquals("Cannot create adapter, viewHolderBuilder isn't set.", assertThrows(IllegalStateException.class, builder::build).getMessage());
        builder.viewHolderBuilder = ViewHolderFactory.INSTANCE;
        RecyclerView.Adapter<ItemViewHolder> adapter = builder.build();
        assertEquals(3, adapter.getItemCount());
        // The simple builder gives no stable ids.
        assertEquals(RecyclerView.NO_ID, adapter.getItemId(0));
        ItemViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        // The callback gets position 2 and a holder of the factory's type.
        adapter.onBindViewHolder(holder, 2);
        assertEquals(List.of("2:ItemViewHolder"), bound);
    }

    @Test
    public void dataSourceBuilderBindsModelAndNonModelRowsLoadsLateItemsAndNotifies() throws Exception {
        // Counts model binds: one for "b" at position 2 and one for the late-loaded "c"; the
        // header bind does not count.
        CountDownLatch loaded = new CountDownLatch(2);

        List<String> bound = Collections.synchronizedList(new ArrayList<>());
        // Position 0 is not the source's; the source's index 2 is not loaded yet.
        ListPositionMapper<String> source = new ListPositionMapper<String>(List.of("a", "b", "c"), List.of(0)) {
            @Override public boolean isLoaded(int index) { return true; }
            // Only indices 0 and 1 count as present, so index 2 ("c") must be fetched through
            // loadItem, which returns its result directly without suspending.
            @Override public boolean isInBounds(int index) { return index < 2; }
            @Override public Object loadItem(int index, Continuation<? super String> continuation) { return "late " + super.getItem(index); }
        };
        AdapterBuilder<String, ItemViewHolder> builder = new AdapterBuilder<>();
        assertEquals("Cannot create Adapter, no DataSource provided.", assertThrows(IllegalStateException.class, builder::build).getMessage());
        builder.dataSources.add(source);
        builder.setViewBuilder((group, type) -> new View(context));
        builder.setItemCount(() -> 4);
        builder.setBindModelView((holder, position, item) -> { bound.add(position + "=" + item); loaded.countDown(); return Unit.INSTANCE; });
        assertEquals("Cannot create adapter, view binder for non-model data isn't set.", assertThrows(IllegalStateException.class, builder::build).getMessage());
        builder.setBindNonModelView((holder, position) -> { bound.add(position + "=header"); return Unit.INSTANCE; });
        builder.viewHolderBuilder = ViewHolderFactory.INSTANCE;
        assertEquals("Cannot create adapter, runOnUiThread isn't set.", assertThrows(IllegalStateException.class, builder::build).getMessage());
        // Runs posted UI actions at once on the calling thread.
        builder.setRunOnUiThread(action -> action.invoke());
        RecyclerView.Adapter<ItemViewHolder> adapter = builder.build();

        ItemViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        // Position 0 is the header; position 2 skips that header to reach source index 1, so it
        // binds "b" right away.
        adapter.onBindViewHolder(holder, 2);
        assertEquals(List.of("0=header", "2=b"), bound);
        // Position 3 maps to index 2, which is out of bounds, so its bind may come after
        // onBindViewHolder returns; the latch waits for it.
        adapter.onBindViewHolder(holder, 3);
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        assertEquals("3=late c", bound.get(2));
        // loadingCount may drop only after the late bind, so it is polled for up to about half a
        // second.
        for (int i = 0; i < 50 && builder.loadingCount.get() != 0; i++) Thread.sleep(10);
        assertEquals(0, builder.loadingCount.get());

        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeChanged(int start, int count, Object payload) { events.add("changed " + start + "+" + count); }
            @Override public void onItemRangeInserted(int start, int count) { events.add("inserted " + start + "+" + count); }
        });
        assertTrue(adapter.hasObservers());
        // Source change callbacks reach observers with the same ranges: 1+2 changed and 4+1
        // inserted.
        source.onItemRangeChanged.invoke(1, 2);
        source.onItemRangeInserted.invoke(4, 1);
        // notifyDataSetChanged fires onChanged, which this observer does not record, so only the
        // two range events appear.
        adapter.notifyDataSetChanged();
        assertEquals(List.of("changed 1+2", "inserted 4+1"), events);
    }
}
