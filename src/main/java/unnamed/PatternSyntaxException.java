package unnamed;

/**
 * A class for regex-related runtime exceptions.
 */
public final class PatternSyntaxException extends RegexRuntimeException {
    public PatternSyntaxException() {
    }

    public PatternSyntaxException(String pattern) {
        super(pattern);
    }
}
