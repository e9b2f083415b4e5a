/*
 * On run, writes a batch of host-source changes through the DAO, then marks each matching id in
 * the owner cache's entries map with the value 1.
 */
package app.dns.proxy;

import app.database.dao.HostSourceDao;
import com.velvanix.smokescreen.database.entities.HostSource;

import kotlin.Pair;

import java.util.List;
import java.util.Map;

public final class RecordUpdater implements Runnable {
    public final List joined;
    public final HostSourceDao dao;
    public final ResolverCache owner;

    public RecordUpdater(List joined, HostSourceDao dao, ResolverCache owner) {
        this.joined = joined;
        this.dao = dao;
        this.owner = owner;
    }

    @Override
    public final void run() {
        Iterable<Pair> joinedPairs = joined;
        HostSourceDao hostSourceDao = dao;
        ResolverCache cache = owner;
        // Each pair holds (id, entry) and an action code; only codes 0 and 2 are applied
        for(Pair element : joinedPairs) {
            Integer action = (Integer)element.getSecond();
            // Code 0 takes the insert branch below and code 2 falls through to the update. A null
            // code is checked before unboxing and skipped.
            if(action == null || action.intValue() != 0) {
                if(action == null || action.intValue() != 2) {
                    continue;
                }
                hostSourceDao.update((HostSource)((Pair)element.getFirst()).getSecond());
                Object id = ((Pair)element.getFirst()).getFirst();
                // Only ids already tracked are marked. For example, ((5, src), 2) updates src and
                // sets entries[5] to 1 only if key 5 exists; otherwise the map is unchanged.
                if(id != null && cache.entries.containsKey(id)) {
                    Map<Integer, Integer> entries = cache.entries;
                    Integer key = (Integer)((Pair)element.getFirst()).getFirst();
                    entries.put(key, Integer.valueOf(1));
                }
            } else {
                // The insert path marks the id the same way as the update path.
                hostSourceDao.insert((HostSource)((Pair)element.getFirst()).getSecond());
                Object id = ((Pair)element.getFirst()).getFirst();
                if(id != null && cache.entries.containsKey(id)) {
                    Map<Integer, Integer> entries = cache.entries;
                    Integer key = (Integer)((Pair)element.getFirst()).getFirst();
                    entries.put(key, Integer.valueOf(1));
                }
            }
        }

    }
}
