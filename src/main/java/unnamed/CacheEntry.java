/*
 * A reusable cache slot whose index is fixed when it is made, while its key and value are replaced
 * as the cache reuses it.
 */
package unnamed;

/**
 * A slot of a cache: its key, its value and its index among the slots.
 */
final class CacheEntry {
    Object key;
    Object value;
    final int index;

    CacheEntry(int index) {
        this.index = index;
    }
}
