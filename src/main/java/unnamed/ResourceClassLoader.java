/*
 * Defines classes from the bytes a ResourceLoader returns, after turning a dotted class name into
 * a slash path ending in .class. The parent is the loader of this class, so loadClass asks it
 * first and findClass runs only for names it lacks.
 */
package unnamed;

import java.io.IOException;

/** Defines classes from the class files that a {@link ResourceLoader} reads. */
class ResourceClassLoader extends ClassLoader
    {
    private final ResourceLoader loader;

    ResourceClassLoader(ResourceLoader loader)
        {
        super(ResourceClassLoader.class.getClassLoader());
        this.loader = loader;
        }

    protected Class findClass(String name) throws ClassNotFoundException
        {
        byte[] bytes;
        try
            {
            // For example, unnamed.Notifier becomes unnamed/Notifier.class.
            bytes = loader.loadBytes(name.replace('.', '/') + ".class");
            }
        catch (IOException e)
            {
            throw new ClassNotFoundException(name, e);
            }
        if (bytes == null)
            throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
        }
    }
