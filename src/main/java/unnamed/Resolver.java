package unnamed;

/**
 * Compiles patterns for a cache.
 */
public interface Resolver {
    /**
     * Compile a pattern without flags.
     */
    public Describable compile(String pattern) throws CompileException;

    /**
     * Compile a pattern with the flag bits 1 (i), 8 (m), 0x10 (s) and 0x20 (x).
     */
    public Describable resolveAt(String pattern, int flags) throws CompileException;
}
