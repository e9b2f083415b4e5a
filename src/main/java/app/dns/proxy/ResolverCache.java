package app.dns.proxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache state of the resolver's host sources: an entry's value 1 flags the source with that id as
 * changed.
 */
public final class ResolverCache {
    /**
     * ConcurrentHashMap: null keys and values are rejected.
     */
    public final Map<Integer, Integer> entries = new ConcurrentHashMap<>();
}
