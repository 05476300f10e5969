/*
 * A checked exception carrying a message. RequestHandler sends the message of one thrown by
 * PluginRegistry.get as the body of a 404 reply.
 */
package unnamed;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
