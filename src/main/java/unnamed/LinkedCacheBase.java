/*
 * Creates every cache slot up front, each knowing its index, along with a Hashtable sized to the
 * capacity. Subclasses fill the slots and keep size up to date.
 */
package unnamed;

import java.util.Hashtable;

/**
 * A cache of a fixed number of slots, made up front, with a map from keys to their slots.
 */
abstract class LinkedCacheBase implements LookupCache {
    protected final CacheEntry[] entries;
    protected final Hashtable map;
    protected int size = 0;

    LinkedCacheBase(int capacity) {
        entries = new CacheEntry[capacity];
        for (int i = 0; i < capacity; ++i)
            entries[i] = new CacheEntry(i);
        map = new Hashtable(capacity);
    }

    public int size() {
        return size;
    }

    public int capacity() {
        return entries.length;
    }

    /**
     * The cache counts as full once size reaches the number of slots, so a cache built with
     * capacity 0 is always full.
     */
    boolean isFull() {
        return size >= entries.length;
    }
}
