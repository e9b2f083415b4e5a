package app.prefs.memory;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.SequencesKt;
import kotlin.text.Regex;

import java.util.Map;
import java.util.Set;

/**
 * A lookup function that reads a string set from the data map.
 * A stored set is copied; otherwise, if the stored value's text matches [pattern],
 * the set is built from group 1 of every match of [extractPattern].
 */
public final class RegexSetLookup extends Lambda<Set<String>> implements Function2<Map<String, ? extends Object>, String, Set<String>> {
    public final Regex pattern;
    public final Regex extractPattern;

    public RegexSetLookup(Regex pattern, Regex extractPattern) {
        super(2);
        this.pattern = pattern;
        this.extractPattern = extractPattern;
    }

    /**
     * A stored Set is used directly. Other values are only parsed when their text matches pattern.
     */
    @Override
    public Set<String> invoke(Map<String, ? extends Object> map, String str) {
        Intrinsics.checkNotNullParameter(map, "data");
        Intrinsics.checkNotNullParameter(str, "key");
        Object value = map.get(str);
        Set set = null;
        if (value != null) {
            if (value instanceof Set) {
                set = CollectionsKt.toMutableSet((Set) value);
            } else if (this.pattern.matches(value.toString())) {
                // Each match of extractPattern adds its group 1 text, so the regex needs at least
                // one capturing group.
                set = SequencesKt.toSet(SequencesKt.map(this.extractPattern.findAll(value.toString(), 0), GroupOneExtractor.INSTANCE));
            }
        }
        return set;
    }
}
