/*
 * Handles one connection entirely inside the constructor. It checks the request line, skips the
 * headers, and splits the target into a plugin name and a path. It then checks that the plugin
 * accepts the verb and path, records a ClientSession, and replies with the bytes the plugin's
 * source holds at that path. Failures become 400, 404 or 403 replies, and the socket is closed in
 * every case.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Answers one request, "VERB /name/path HTTP/1.x", with the bytes that the named plugin's source holds at path.
 */
class RequestHandler {

    /**
     * ISO-8859-1 maps every byte to exactly one char and back, so no byte of the request line or
     * the reply head is lost or altered.
     */
    private static final String CHARSET = "ISO-8859-1";

    RequestHandler(SocketServer server, Socket socket) throws IOException {
        try {
            OutputStream out = socket.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), CHARSET));
            String line = in.readLine();
            // A connection that closes before sending a line yields null, which is treated as an
            // empty line and answered with 400.
            StringTokenizer tokens = new StringTokenizer(line == null ? "" : line, " ");
            if (tokens.countTokens() != 3) {
                answer(out, "400 Bad Request", new byte[0]);
                return;
            }
            String verb = tokens.nextToken();
            String target = tokens.nextToken();
            // The version token only has to begin with "HTTP/1.", so both "HTTP/1.0" and
            // "HTTP/1.1" pass.
            if (!target.startsWith("/") || !tokens.nextToken().startsWith("HTTP/1.")) {
                answer(out, "400 Bad Request", new byte[0]);
                return;
            }
            // Reads up to the blank line that ends the headers and discards them. The first test
            // sees the non-empty request line, so at least one more line is always read.
            while (line != null && line.length() > 0)
                line = in.readLine();

            // A target of "/docs/a/b.txt" gives the name "docs" and the path "a/b.txt"; "/docs"
            // gives the name "docs" and an empty path.
            int slash = target.indexOf('/', 1);
            String name = slash < 0 ? target.substring(1) : target.substring(1, slash);
            String path = slash < 0 ? "" : target.substring(slash + 1);
            Plugin plugin;
            try {
                plugin = PluginRegistry.get(name);
            } catch (HttpException e) {
                answer(out, "404 Not Found", e.getMessage().getBytes(CHARSET));
                return;
            }
            if (!plugin.accepts(verb) || !plugin.canHandle(verb, path)) {
                answer(out, "403 Forbidden", new byte[0]);
                return;
            }
            // The session registers itself in ClientSession.open from its constructor, so the
            // object itself need not be kept here.
            new ClientSession(server, plugin.getName());
            byte[] body;
            try {
                body = plugin.getSource().readBytes(path);
            } catch (IOException e) {
                answer(out, "404 Not Found", new byte[0]);
                return;
            }
            answer(out, "200 OK", body);
        } finally {
            socket.close();
        }
    }

    private static void answer(OutputStream out, String status, byte[] body) throws IOException {
        // The reply is always HTTP/1.0, with a Content-Length equal to the body's byte count and
        // no other headers.
        String head = "HTTP/1.0 " + status + "\r\nContent-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(CHARSET));
        out.write(body);
        out.flush();
    }
}
