package unnamed;

public class ParseException extends Exception {
    /**
     * Create exception with specified message.
     */
    public ParseException(String error) {
        super(error);
    }
}
