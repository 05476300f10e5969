/*
 * Serves one accepted connection on its own thread: it calls ClientSession.closeExpired first,
 * then builds a RequestHandler for the socket and prints any exception's stack trace.
 */
package unnamed;

import java.net.Socket;

class ClientThread extends Thread {
    final Socket socket;
    final AcceptThread parent;

    ClientThread(AcceptThread parent, Socket socket) {
        this.parent = parent;
        this.socket = socket;
    }

    public void run() {
        ClientSession.closeExpired();

        try {
            new RequestHandler(this.parent.server, this.socket);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
