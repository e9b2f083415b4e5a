/*
 * Robolectric tests for the LiveData-backed list adapter, the spacing decoration and the locale
 * wrapper. The adapter scenarios go through feed, which turns callbacks into strings so whole
 * sequences can be compared. The decoration test lays out a real RecyclerView first, so the
 * decoration is asked about attached child views.
 */
package app.ui.list;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemViewHolder;
import app.settings.TestSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Feeds each list in turn through one LiveData to a new adapter and returns the callbacks in
     * order. Before returning, it checks that the adapter holds the last list's size, has row 0
     * loaded and treats index size as out of bounds.
     */
    private List<String> feed(boolean reversed, List<?>... lists) {
        // The owner starts RESUMED, so a LiveData observer bound to it is active and gets each
        // setValue at once.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.setCurrentState(Lifecycle.State.RESUMED); }
            @Override public Lifecycle getLifecycle() { return registry; }
        };
        MutableLiveData<List<?>> data = new MutableLiveData<>();
        List<String> events = new ArrayList<>();
        LiveDataListAdapter<Object> adapter = new LiveDataListAdapter<>(owner, data, reversed, () -> { events.add("reset"); return Unit.INSTANCE; }, 0);
        adapter.onItemRangeChanged = (start, count) -> { events.add("changed " + start + "+" + count); return Unit.INSTANCE; };
        adapter.onItemRangeInserted = (start, count) -> { events.add("inserted " + start + "+" + count); return Unit.INSTANCE; };
        adapter.refresh();
        for (List<?> list : lists) data.setValue(list);
        assertEquals(lists[lists.length - 1].size(), adapter.items.size());
        assertTrue(adapter.isLoaded(0));
        assertFalse(adapter.isInBounds(adapter.items.size()));
        return events;
    }

    @Test
    public void liveDataAdapterReportsChangedAndInsertedRanges() {
        // Trace: [1,2,3] fills an empty list, giving inserted 0+3. [9,8,3] differs at indexes 0
        // and 1 only, giving changed 0+2. [9,8,3,4,5] keeps the first three and adds two at index
        // 3, giving inserted 3+2.
        assertEquals(List.of("inserted 0+3", "changed 0+2", "inserted 3+2"),
                feed(false, List.of(1, 2, 3), List.of(9, 8, 3), List.of(9, 8, 3, 4, 5)));
        // Reversed: changes show at the rows from the end, growth resets and goes in at 0.
        assertEquals(List.of("reset", "inserted 0+3", "changed 0+2", "reset", "inserted 0+1"),
                feed(true, List.of(1, 2, 3), List.of(1, 8, 9), List.of(1, 8, 9, 4)));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void everyItemButTheLastGetsBottomSpacing() {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<ItemViewHolder>() {
            @Override public ItemViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) { return new ItemViewHolder(new View(context)); }
            @Override public void onBindViewHolder(ItemViewHolder holder, int position) { }
            @Override public int getItemCount() { return 3; }
        });
        // The hdpi qualifier sets density 1.5, so the 4 given here becomes the spacing of 6
        // asserted below (4 × 1.5).
        SpacingItemDecoration decoration = new SpacingItemDecoration(context, 4, 0);
        list.addItemDecoration(decoration);
        // Measuring and laying out at 100 by 500 pixels creates child views for all three items,
        // which the loop then asks the decoration about.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 500);
        assertEquals(3, list.getChildCount());
        List<Integer> bottoms = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Rect offsets = new Rect();
            decoration.getItemOffsets(offsets, list.getChildAt(i), list, new RecyclerView.State());
            bottoms.add(offsets.bottom);
        }
        assertEquals(List.of(decoration.spacing, decoration.spacing, 0), bottoms);
        assertEquals(6, decoration.spacing);
    }

    @Test
    public void localeWrapperAppliesTheChosenLanguage() {
        // With no language chosen, wrap must give back the very context passed in rather than a
        // wrapper.
        TestSettings.fresh(context);
        assertSame(context, LocaleContextWrapper.wrap(context, context));
        // "de_AT" must become language de with country AT, and the plain "fr" below must give a
        // locale with no country.
        TestSettings.fresh(context).setLanguage("de_AT");
        Context wrapped = LocaleContextWrapper.wrap(context, context);
        assertEquals(new Locale("de", "AT"), wrapped.getResources().getConfiguration().getLocales().get(0));
        TestSettings.fresh(context).setLanguage("fr");
        assertEquals(new Locale("fr"), LocaleContextWrapper.wrap(context, context).getResources().getConfiguration().getLocales().get(0));
    }
}
