package unnamed;

/**
 * Interface through which other classes may request compiled expressions.
 */
public interface PatternCompiler {
    /**
     * Retrieve a compiled expression.
     *
     * @param pattern Regular expression pattern to compile
     *
     * @return Compiled expression
     */
    public Describable compile(String pattern);

    /**
     * Retrieve a compiled expression, compiled with the flags supplied.
     *
     * @param pattern Regular expression pattern to compile
     * @param flags Flags with which to compile expression
     *
     * @return Compiled expression
     */
    public Describable compileWithFlags(String pattern, int flags);

    /**
     * Retrieve a compiled expression.
     *
     * @exception CompileException if the pattern does not result in a valid expression
     */
    public Describable compileChecked(String pattern) throws CompileException;

    /**
     * Retrieve a compiled expression, compiled with the flags supplied.
     *
     * @exception CompileException if the pattern/flags do not result in a valid expression
     */
    public Describable compileCheckedWithFlags(String pattern, int flags) throws CompileException;

    /**
     * Return the number of elements in the cache.
     */
    public int size();

    /**
     * Return the capacity of the cache.
     */
    public int capacity();
}
