package app.ui.list;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access order is not enabled, so the eldest entry is the first inserted, not the least recently
 * used.
 */
public final class LruMap<K, V> extends LinkedHashMap<K, V> {
  public final int maxSize;

  public LruMap(int maxSize, int initialCapacity) {
    super(initialCapacity);
    this.maxSize = maxSize;
  }

  // Drops the eldest entry once more than maxSize entries are held
  @Override
  public boolean removeEldestEntry(Map.Entry<K, V> entry) {
    return super.size() > this.maxSize;
  }
}
