/*
 * Holds an InputStream and an int limit in final fields, with no logic of its own.
 */
package unnamed;

import java.io.InputStream;

class StreamLimit {
    final InputStream stream;
    final int limit;
    StreamLimit(InputStream in, int limit) {
        this.stream = in;
        this.limit = limit;
    }
}
