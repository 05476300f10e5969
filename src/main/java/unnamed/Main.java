/*
 * Creates the server on the port given in args[0], or with the default constructor when there are
 * no arguments. It then loads the plugins and starts the server.
 */
package unnamed;

import java.io.IOException;

/**
 * Starts the socket server on the port given as the first argument, with the plugins loaded.
 */
class Main {
    public static void main(String[] args) throws IOException {
        // A non-numeric first argument makes parseInt throw NumberFormatException before anything
        // starts.
        SocketServer server = args.length > 0 ? new SocketServer(Integer.parseInt(args[0])) : new SocketServer();
        try {
            PluginRegistry.loadAll();
        } catch (ClassNotFoundException e) {
            // A failure to load plugins is only printed, and the server still starts.
            System.err.println(e);
        }
        server.start();
    }
}
