package app.prefs.memory;

import e.b0.q_2;
import e.c0.g;
import e.s.h;
import e.x.b.p_2;
import e.x.c.j;
import e.x.c.k;

import java.util.Map;
import java.util.Set;

/**
 * A lookup function that reads a string set from the data map.
 * A stored set is copied; otherwise, if the stored value's text matches [pattern],
 * the set is built from group 1 of every match of [extractPattern].
 */
public final class RegexSetLookup extends k implements p_2<Map<String, ? extends Object>, String, Set<String>> {
    public final g pattern;
    public final g extractPattern;

    public RegexSetLookup(g pattern, g extractPattern) {
        super(2);
        this.pattern = pattern;
        this.extractPattern = extractPattern;
    }

    /**
     * A stored Set is used directly. Other values are only parsed when their text matches pattern.
     */
    @Override
    public Set<String> h(Map<String, ? extends Object> map, String str) {
        j.e(map, "data");
        j.e(str, "key");
        Object value = map.get(str);
        Set set = null;
        if (value != null) {
            if (value instanceof Set) {
                set = h.q0((Set) value);
            } else if (this.pattern.c(value.toString())) {
                // Each match of extractPattern adds its group 1 text, so the regex needs at least
                // one capturing group.
                set = q_2.m(q_2.h(g.a(this.extractPattern, value.toString(), 0, 2), GroupOneExtractor.INSTANCE));
            }
        }
        return set;
    }
}
