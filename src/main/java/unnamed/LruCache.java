package unnamed;

/**
 * An LRU cache whose entries are linked through index arrays,
 * allowing rapid reordering.
 */
public final class LruCache extends LinkedCacheBase {
    // So we can keep track of the head, tail of the queue
    private int head = 0, tail = 0;

    /**
     * Quicker link indexing
     */
    private int[]                 // Links to newer entry in entries
    newerLinks;

    private int[]                 // Links to next older entry in entries
    olderLinks;

    /**
     * Constructor using the default capacity of 20.
     */
    public LruCache() {
        this(20);
    }

    /**
     * Constructor.
     *
     * @param capacity Maximum number of entries in the cache.
     */
    public LruCache(int capacity) {
        super(capacity);
        newerLinks = new int[entries.length];
        olderLinks = new int[entries.length];

        // Initialize all entries to -1
        for (int i=0; i<newerLinks.length; ++i) {
            olderLinks[i] = -1;
            newerLinks[i] = -1;
        }
    }

    /**
     * Move an entry to the front of the most-recently-used list.
     *
     * @param index Index of the entry to move to front if not already
     */
    private void moveToFront(int index) {
        if (head == index)
            return;

        // Tell the older guy to link to my newer entry
        // and tell the newer the reverse.
        int newer = newerLinks[index];
        int older = olderLinks[index];
        newerLinks[older] = newer;
        if (newer >= 0)
            olderLinks[newer] = older;
        else
            tail = older;

        olderLinks[index] = -1;
        newerLinks[index] = head;               // Set newer link of head

        olderLinks[head] = index;               // Set old head element prev link
        head = index;
    }

    /**
     * Insert an element into the cache.
     *
     * @param key Object sufficiently unique to identify the element
     * @param element Element to insert into cache for reuse
     */
    public final synchronized void put(Object key, Object element) {
        // Get the item from the cache
        Object value = map.get(key);

        if (value != null) {
            CacheEntry entry = (CacheEntry)value;
            entry.value = element;
            entry.key = key;
            moveToFront(entry.index);
            return;
        }

        if (!isFull()) {
            // Link the new entry as long as the cache is not full.
            if (size > 0) {
                olderLinks[size] = tail;            // Older link points to the tail
                newerLinks[size] = -1;            // No newer link yet
                moveToFront(size);
            }

            // Now count the newly added entry
            ++size;
        } else {
            // Just replace the key of the least recently used entry
            map.remove(entries[tail].key);
            moveToFront(tail);
        }

        // Store it, regardless of whether newly added or replaced
        entries[head].value = element;
        entries[head].key = key;

        map.put(key, entries[head]);
        return;
    }

    /**
     * Locate and retrieve an item from the cache.
     *
     * @param key Object sufficiently unique to identify the element
     */
    public synchronized Object get(Object key) {
        // Get the item from the cache
        Object value = map.get(key);

        if (value != null) {
            CacheEntry entry = (CacheEntry)value;
            moveToFront(entry.index);
            return entry.value;
        }

        return null;
    }
}
