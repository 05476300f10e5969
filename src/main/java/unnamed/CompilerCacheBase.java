/*
 * Looks compiled programs up in a cache under a key built from the flags and the pattern. On a
 * miss it compiles through the resolver and stores the result. The unchecked methods rethrow
 * CompileException as PatternSyntaxException, and the flagless forms pass flags 0.
 */
package unnamed;

/**
 * Serves compiled programs from a cache, keyed by pattern and flags, compiling the missing ones with a resolver.
 */
class CompilerCacheBase implements PatternCompiler {
    protected final LookupCache cache;
    protected final Resolver resolver;

    CompilerCacheBase(LookupCache cache, Resolver resolver) {
        this.cache = cache;
        this.resolver = resolver;
    }

    public Describable compileCheckedWithFlags(String pattern, int flags) throws CompileException {
        // The flags come first, so the same pattern with different flags gets a separate key:
        // flags 8 and pattern "a.b" give "8/a.b".
        String key = flags + "/" + pattern;
        Describable program = (Describable) cache.get(key);
        if (program == null) {
            // If compiling throws, put is never reached, so failed patterns are not cached and are
            // tried again on the next call.
            program = resolver.resolveAt(pattern, flags);
            cache.put(key, program);
        }
        return program;
    }

    public Describable compileChecked(String pattern) throws CompileException {
        return compileCheckedWithFlags(pattern, 0);
    }

    public Describable compileWithFlags(String pattern, int flags) {
        try {
            return compileCheckedWithFlags(pattern, flags);
        } catch (CompileException e) {
            throw new PatternSyntaxException(e.getMessage());
        }
    }

    public Describable compile(String pattern) {
        return compileWithFlags(pattern, 0);
    }

    public int size() {
        return cache.size();
    }

    public int capacity() {
        return cache.capacity();
    }
}
