/*
 * Records one session per accepted request in a shared static list, numbering sessions from a
 * static counter. closeExpired later drops every session older than its own server's timeout. Each
 * session also keeps a small per-session numbering of names.
 */
package unnamed;

import java.util.Vector;

/**
 * A session opened for a plugin's request; the open sessions are kept until their server's timeout.
 */
class ClientSession {
    /**
     * Guarded by its own lock, which both the constructor and closeExpired take, so numbering,
     * adding and removing never interleave.
     */
    static final Vector open = new Vector();
    private static int nextId;

    final int sessionId;
    final String rootName;
    final SocketServer server;
    final long openedAt = System.currentTimeMillis();
    private final SymbolTable names = new SymbolTable();

    ClientSession(SocketServer server, String rootName) {
        this.server = server;
        this.rootName = rootName;
        synchronized (open) {
            sessionId = nextId++;
            open.addElement(this);
        }
    }

    /**
     * Gives each distinct name a stable number within this session: the first call adds the name
     * and later calls find the same index.
     */
    synchronized int idFor(String name) {
        names.addIfAbsent(name);
        return names.indexOf(name);
    }

    static void closeExpired() {
        long now = System.currentTimeMillis();
        synchronized (open) {
            // Walks from the end so that removing an element does not shift the ones still to be
            // visited.
            for (int i = open.size() - 1; i >= 0; i--) {
                ClientSession session = (ClientSession) open.elementAt(i);
                // timeout is read as seconds: with a timeout of 30, a session opened 31000 ms ago
                // is dropped and one opened 29000 ms ago stays.
                if (now - session.openedAt > session.server.timeout * 1000L)
                    open.removeElementAt(i);
            }
        }
    }
}
