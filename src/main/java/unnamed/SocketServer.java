/*
 * The constructor opens the ServerSocket, on port 4242 unless another is given, so a port already
 * in use makes construction fail with IOException. start creates and starts the AcceptThread only
 * once: thread is tested and set under the object's lock, so later calls do nothing. setTimeout
 * only stores a number of seconds, which this class does not read.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

/**
 * A server socket bound to a port when constructed; start() hands it
 * to an accept thread.
 */
public class SocketServer {

    static public boolean debug = false;

    int port = 4242;

    ServerSocket serverSocket;

    int timeout = 300;

    public SocketServer() throws IOException {
        super();
        bind();
    }

    public SocketServer(int portnum) throws IOException {
        port = portnum;
        bind();
    }

    private void bind() throws IOException {
        serverSocket = new ServerSocket(port);
    }

    AcceptThread thread;

    public synchronized void start() {
        if (thread == null) {
            thread = new AcceptThread(this);
            thread.start();
        }
    }

    /**
     * UnknownHostException is rethrown as an unchecked RuntimeException carrying only its message
     * text.
     */
    public String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Returns the requested port, not one read back from the socket.
     */
    public int getPort() {
        return port;
    }

    public void setTimeout(int secs) {
        timeout = secs;
    }

}
