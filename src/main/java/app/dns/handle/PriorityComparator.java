/*
 * Casts both arguments to DnsHandle and compares their policies' priority values, so sorting
 * anything else throws ClassCastException.
 */
package app.dns.handle;

import java.util.Comparator;

/**
 * Orders DNS handles by descending priority.
 */
public final class PriorityComparator<T> implements Comparator<T> {

    @Override
    public final int compare(T t, T t2) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((DnsHandle) t2).getPolicy().getPriorityValue(), ((DnsHandle) t).getPolicy().getPriorityValue());
    }
}
