package app.prefs.memory;

import e.s.h;
import e.x.b.p_2;
import e.x.c.j;
import e.x.c.k;

import java.util.Map;
import java.util.Set;

public final class StringSetLookup extends k implements p_2<Map<String, ? extends Object>, String, Set<String>> {
    public static final StringSetLookup INSTANCE = new StringSetLookup();

    public StringSetLookup() {
        super(2);
    }

    @Override
    public Set<String> h(Map<String, ? extends Object> map, String str) {
        Set set;
        Object obj;
        j.e(map, "data");
        j.e(str, "key");
        Object value = map.get(str);
        if (value instanceof Set) {
            set = (Set) value;
        } else {
            set = null;
        }
        if (set == null) {
            obj = null;
        } else {
            obj = h.q0(set);
        }
        return (Set) obj;
    }
}
