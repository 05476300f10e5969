/*
 * An unchecked exception, with or without a message, used as a base type.
 */
package unnamed;

/**
 * The base of the unchecked regex exceptions.
 */
public class RegexRuntimeException extends RuntimeException {
    public RegexRuntimeException() {
    }

    public RegexRuntimeException(String message) {
        super(message);
    }
}
