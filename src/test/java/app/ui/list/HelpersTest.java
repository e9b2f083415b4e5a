/*
 * Checks that LruMap drops its first-put entry even after that entry is read, and that
 * LazyWithParam builds its value once from param.
 */
package app.ui.list;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class HelpersTest {
    @Test
    public void lruMapDropsTheEldest() {
        LruMap<String, Integer> map = new LruMap<>(2, 4);
        map.put("a", 1);
        map.put("b", 2);
        map.get("a");
        map.put("c", 3);
        assertEquals(java.util.Set.of("b", "c"), map.keySet());
    }

    @Test
    public void lazyWithParamBuildsOnceFromItsParam() {
        AtomicInteger calls = new AtomicInteger();
        LazyWithParam<String, Integer> lazy = new LazyWithParam<>(p -> { calls.incrementAndGet(); return "v" + p; });
        assertThrows(RuntimeException.class, () -> lazy.lazyValue.getValue());
        lazy.param = 4;
        assertEquals("v4", lazy.lazyValue.getValue());
        lazy.param = 5;
        // calls stays at 1, so the failed read at the start never ran the function, and changing
        // param to 5 rebuilt nothing.
        assertEquals("v4", lazy.lazyValue.getValue());
        assertEquals(1, calls.get());
    }
}
