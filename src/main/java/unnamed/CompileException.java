/*
 * A checked exception carrying the message of a pattern that failed to compile.
 */
package unnamed;

/**
 * Thrown when a pattern does not compile.
 */
public class CompileException extends Exception {
    public CompileException(String message) {
        super(message);
    }
}
