package unnamed;

/**
 * Implementations of this interface serve as caches for compiled
 * pattern objects.
 */
public interface LookupCache {
    /**
     * Get an element from the cache.
     *
     * @param key Object sufficiently unique to identify the element
     */
    public Object get(Object key);

    /**
     * Insert an element into the cache.
     *
     * @param key Object sufficiently unique to identify the element
     * @param element Element to insert into cache
     */
    public void put(Object key, Object element);

    /**
     * Return the number of elements in the cache.
     */
    public int size();

    /**
     * Return the capacity of the cache.
     */
    public int capacity();
}
