/*
 * Runs the accept loop for a SocketServer, starting one ClientThread for each accepted connection.
 * An I/O error from accept is printed, then the loop sleeps one second and resumes, so the loop
 * never ends.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;

class AcceptThread extends Thread {
    final SocketServer server;

    AcceptThread(SocketServer server) {
        this.server = server;
    }

    public void run() {
        while(true) {
            try {
                while(true) {
                    Socket socket = this.server.serverSocket.accept();
                    // The server timeout is in seconds, so a value of 30 becomes a 30000 ms read
                    // timeout on the socket.
                    socket.setSoTimeout(this.server.timeout * 1000);
                    (new ClientThread(this, socket)).start();
                }
            } catch (IOException e) {
                System.err.println(e);

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
