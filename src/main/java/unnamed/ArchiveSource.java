/*
 * Abstract source of plugin content: subclasses resolve relative paths to text or bytes and report
 * an id, which Plugin uses as its name.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public abstract class ArchiveSource {

    public abstract String resolve(String relPath) throws IOException;

    public abstract byte[] readBytes(String relPath) throws IOException;

    public abstract String getId();

    public abstract Map getEntries();

}
