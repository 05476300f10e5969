/*
 * A checked exception that only carries a message.
 */
package unnamed;

public class ProtocolException extends Exception {
    public ProtocolException(String message) {
        super(message);
    }
}
