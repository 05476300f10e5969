package unnamed;

/**
 * Caches compiled expressions in an LRU cache, compiling them with a given resolver.
 */
public final class DefaultPatternCache extends CompilerCacheBase {
    /**
     * Constructor using the default capacity of 20 and a new RegexCompiler.
     */
    public DefaultPatternCache() {
        this(20);
    }

    /**
     * Constructor using a new RegexCompiler.
     *
     * @param capacity Maximum number of entries in the cache.
     */
    public DefaultPatternCache(int capacity) {
        this(capacity, new RegexCompiler());
    }

    /**
     * Constructor using the default capacity of 20.
     *
     * @param resolver The resolver used for compiling patterns.
     */
    public DefaultPatternCache(Resolver resolver) {
        this(20, resolver);
    }

    /**
     * Constructor with the given capacity and resolver.
     *
     * @param capacity Maximum number of entries in the cache.
     * @param resolver The resolver used for compiling patterns.
     */
    public DefaultPatternCache(int capacity, Resolver resolver) {
        super(new LruCache(capacity), resolver);
    }
}
