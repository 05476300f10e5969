/*
 * Drives SocketServer over real sockets. Plugins whose sources report the ids closed and open
 * answer requests whose first path segment is that id. Unknown ids, refused verbs and malformed
 * request lines get error statuses. A second test checks ClientSession ids, per-session name
 * numbering and expiry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;

import org.junit.Test;

public class ServerTest {

    /**
     * Serves only dir/a.txt, with the content hello; any other path throws IOException.
     */
    static class Source extends ArchiveSource {
        final String id;

        Source(String id) {
            this.id = id;
        }

        public String resolve(String relPath) {
            return relPath;
        }

        public byte[] readBytes(String relPath) throws IOException {
            if (!relPath.equals("dir/a.txt"))
                throw new IOException(relPath);
            return "hello".getBytes("ISO-8859-1");
        }

        public String getId() {
            return id;
        }

        public Map getEntries() {
            return null;
        }
    }

    /**
     * Accepts only GET and handles every path, while the base Plugin behind closed answers 403.
     */
    static class OpenPlugin extends Plugin {
        OpenPlugin(ArchiveSource source) {
            super(source);
        }

        public boolean accepts(String verb) {
            return verb.equals("GET");
        }

        public boolean canHandle(String verb, String path) {
            return true;
        }
    }

    /**
     * Reads until the end of the stream, so it returns only once the server closes the connection
     * after its response.
     */
    static String ask(int port, String request) throws IOException {
        Socket socket = new Socket("127.0.0.1", port);
        try {
            socket.getOutputStream().write(request.getBytes("ISO-8859-1"));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int c; (c = in.read()) >= 0;)
                out.write(c);
            return out.toString("ISO-8859-1");
        } finally {
            socket.close();
        }
    }

    @Test
    public void answersEachRequestByItsPlugin() throws Exception {
        // Port 0 lets the system choose, and getLocalPort reports the chosen port.
        SocketServer server = new SocketServer(0);
        server.start();
        int port = server.serverSocket.getLocalPort();
        // The registry is static, so these ids must not clash with names registered by other
        // tests.
        PluginRegistry.register(new Plugin(new Source("closed")));
        PluginRegistry.register(new OpenPlugin(new Source("open")));

        // An unknown first segment gives 404 with that segment as the body, six bytes here.
        assertEquals("HTTP/1.0 404 Not Found\r\nContent-Length: 6\r\n\r\nnobody",
                ask(port, "GET /nobody/dir/a.txt HTTP/1.0\r\n\r\n"));
        assertEquals("HTTP/1.0 403 Forbidden\r\nContent-Length: 0\r\n\r\n",
                ask(port, "GET /closed/dir/a.txt HTTP/1.0\r\n\r\n"));
        assertEquals("HTTP/1.0 403 Forbidden\r\nContent-Length: 0\r\n\r\n",
                ask(port, "POST /open/dir/a.txt HTTP/1.0\r\n\r\n"));
        // An HTTP/1.1 request with a header still gets an HTTP/1.0 status line.
        assertEquals("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello",
                ask(port, "GET /open/dir/a.txt HTTP/1.1\r\nHost: here\r\n\r\n"));
        // The IOException from readBytes becomes an empty 404.
        assertEquals("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n",
                ask(port, "GET /open/dir/b.txt HTTP/1.0\r\n\r\n"));
        // A request line without a version, or a path without a leading slash, gives 400.
        assertEquals("HTTP/1.0 400 Bad Request\r\nContent-Length: 0\r\n\r\n", ask(port, "GET /open\r\n\r\n"));
        assertEquals("HTTP/1.0 400 Bad Request\r\nContent-Length: 0\r\n\r\n", ask(port, "GET open HTTP/1.0\r\n\r\n"));
    }

    @Test
    public void sessionsNumberTheirNamesAndExpire() throws Exception {
        SocketServer expiring = new SocketServer(0);
        // A timeout of 0 makes this server's sessions expire at once, while lasting keeps its
        // default.
        expiring.setTimeout(0);
        SocketServer lasting = new SocketServer(0);
        try {
            ClientSession first = new ClientSession(expiring, "first");
            ClientSession second = new ClientSession(lasting, "second");
            assertNotEquals(first.sessionId, second.sessionId);
            // idFor numbers names per session from 0 in first-seen order and returns the same
            // number on repeat.
            assertEquals(0, first.idFor("x"));
            assertEquals(1, first.idFor("y"));
            assertEquals(0, first.idFor("x"));
            assertEquals(0, second.idFor("y"));

            // The short sleep lets the zero timeout pass before closeExpired drops expired
            // sessions from the static open set.
            Thread.sleep(20);
            ClientSession.closeExpired();
            assertFalse(ClientSession.open.contains(first));
            assertTrue(ClientSession.open.contains(second));
        } finally {
            // Neither server was started, and closing their sockets frees the ports.
            expiring.serverSocket.close();
            lasting.serverSocket.close();
        }
    }
}
