/*
 * Maps this program's flag bits onto java.util.regex flags and compiles the pattern, reporting
 * syntax errors as CompileException.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Compiles patterns with java.util.regex into {@link RegexProgram}s.
 */
final class RegexCompiler implements Resolver {

    public Describable compile(String pattern) throws CompileException {
        return resolveAt(pattern, 0);
    }

    public Describable resolveAt(String pattern, int flags) throws CompileException {
        int javaFlags = 0;
        // Only bits 1, 8, 0x10 and 0x20 are mapped, and any other bits are ignored: flags 9 become
        // CASE_INSENSITIVE plus MULTILINE.
        if ((flags & 1) != 0)
            javaFlags |= Pattern.CASE_INSENSITIVE;
        if ((flags & 8) != 0)
            javaFlags |= Pattern.MULTILINE;
        if ((flags & 0x10) != 0)
            javaFlags |= Pattern.DOTALL;
        if ((flags & 0x20) != 0)
            javaFlags |= Pattern.COMMENTS;
        try {
            return new RegexProgram(Pattern.compile(pattern, javaFlags));
        } catch (IllegalArgumentException e) {
            throw new CompileException(e.getMessage());
        }
    }
}
