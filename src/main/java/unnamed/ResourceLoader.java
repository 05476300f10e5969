package unnamed;

import java.io.IOException;

/** Reads named resources, such as class files. */
public interface ResourceLoader
    {
    /** @return the resource's bytes, or null if not found. */
    public byte[] loadBytes(String name) throws IOException;
    }
