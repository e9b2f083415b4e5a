package app.prefs.memory;

import e.x.b.l;
import e.x.c.j;
import e.x.c.k;

public final class GroupOneExtractor extends k implements l<e.c0.e_2, String> {
    public static final GroupOneExtractor INSTANCE = new GroupOneExtractor();

    public GroupOneExtractor() {
        super(1);
    }

    @Override
    public String g(e.c0.e_2 match) {
        j.e(match, "it");
        return (String) match.a().get(1);
    }
}
