/*
 * Finds a named resource by walking a path-separated list of directories and archive files in
 * order, and returns the first match as a byte array. For directory lookups, findResource turns
 * '/' into the platform separator, and it wraps a hit in a StreamLimit that holds the open stream
 * and its length. Opened archives are shared by all instances through the static jarCache, which
 * is accessed under a lock on itself. An IOException on one path entry only skips that entry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

//======================================================================
// Simple ResourceLoader variants
//======================================================================

/** A simple {@link ResourceLoader} which reads files or jar entries
from a Java classpath */
public class PathResourceLoader implements ResourceLoader
    {
    String classPath;
    private static String dirAlias = "";
    private static String dirAliasTarget = "";
    static {
        dirAlias = decode(dirAlias);
        dirAliasTarget = decode(dirAliasTarget);
    }


    //======================================================================
    static WeakHashMap jarCache = new WeakHashMap();
    //======================================================================

    /** Construct a resource loader from a classpath-like string. */
    public PathResourceLoader(String cp)
        {
        classPath = cp;
        }

    StreamLimit findResource(String name)
        {
        String localName = (File.separatorChar != '/')
            ? name.replace('/', File.separatorChar)
            : name;

        StringTokenizer st =
            new StringTokenizer(classPath, File.pathSeparator);
        while (st.hasMoreTokens())
            {
            String entry = st.nextToken();
            try
                {
            // Empty entries are skipped, and entries that are neither a directory nor a regular
            // file are passed over without error.
            if (entry.length() > 0)
                {
                File file = new File(entry);
                if (file.isDirectory())
                    {
                    // An entry equal to dirAlias is swapped for dirAliasTarget and gets no
                    // separator appended; other directories get a trailing separator only if they
                    // lack one.
                    if (entry.equals(dirAlias))
                        entry = dirAliasTarget;
                    else if (!entry.endsWith(File.separator))
                        entry += File.separator;
                    File resFile = new File(entry + localName);
                    if (resFile.exists())
                        {
                        return new StreamLimit
                            (new FileInputStream(resFile.getAbsolutePath()),
                                (int)resFile.length());
                        }
                    }
                else if (file.isFile())
                    {
                    JarFile jarFile = null;
                    // The lookup and the insert run under one lock, so two threads cannot both
                    // open and cache the same archive path. Because the map is a WeakHashMap, an
                    // entry can be dropped once its key string is no longer strongly referenced.
                    synchronized (jarCache) {
                        jarFile = (JarFile)jarCache.get(file.getPath());
                        if (jarFile == null)
                            {
                            jarFile = new JarFile(file);
                            jarCache.put(file.getPath(), jarFile);
                            }
                        }
                    // Archive entries are looked up with the original '/'-separated name, not
                    // localName.
                    ZipEntry je = jarFile.getJarEntry(name);
                    if (je != null) {
                        return new StreamLimit(jarFile.getInputStream(je),
                            (int)je.getSize());
                    }
                    }
                }
                }
            catch (IOException e) { /* Ignore -- keep trying */ }
            }
        // Reached when no path entry holds the resource.
        return null;
        }

    /** Read the named resource through this loader instance.
    @return A byte array, or null if not found.
    */
    public byte[] loadBytes(String name) throws IOException
        {
        StreamLimit sl = findResource(name);
        if (sl == null) {
            return null;
        }
        // The buffer is exactly the recorded length. readFully throws EOFException if the stream
        // ends sooner, and the finally block closes the stream either way.
        byte[] rc = new byte[sl.limit];
        try {
            new DataInputStream(sl.stream).readFully(rc);
        } finally {
            sl.stream.close();
        }
        return rc;
        }

    /** Get a brief, human-readable description of this loader. */
    public String toString()
        {
        return classPath;
        }

    private static String decode(String code) {
        int n = code.length();
        char[] c = new char[n];
        for (int i = 0; i < n; i++)
            c[i] = (char) (code.charAt(i) ^ 0x6497);
        return new String(c);
    }
    }
