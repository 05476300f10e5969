/*
 * Tests reading bytes and classes from a path of folders and jars, the static PluginRegistry, and
 * ElementNode. ElementNode holds positional values and named values and checks them against types
 * from a HandlerRegistry.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void classPathReadsFoldersAndJarsAndDefinesClasses() throws Exception {
        // The compiled Notifier class is copied into a jar so that the loader defines a second
        // copy of it.
        InputStream in = Notifier.class.getResourceAsStream("Notifier.class");
        byte[] classBytes = in.readAllBytes();
        in.close();
        File folder = temp.newFolder("classes");
        new File(folder, "data").mkdir();
        FileOutputStream file = new FileOutputStream(new File(folder, "data/one.txt"));
        file.write("one".getBytes());
        file.close();
        File jar = temp.newFile("lib.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new ZipEntry("unnamed/Notifier.class"));
        out.write(classBytes);
        out.close();

        // Entries are joined with File.pathSeparator. The folder serves data/one.txt, the jar
        // serves the class, and a name that neither holds yields null.
        PathResourceLoader loader = new PathResourceLoader(folder.getPath() + File.pathSeparator + jar.getPath());
        assertArrayEquals("one".getBytes(), loader.loadBytes("data/one.txt"));
        assertArrayEquals(classBytes, loader.loadBytes("unnamed/Notifier.class"));
        assertNull(loader.loadBytes("data/none.txt"));

        ResourceClassLoader classes = new ResourceClassLoader(loader);
        // findClass is called directly, which skips loadClass's parent lookup. So this loader
        // defines the class, and it differs from the Notifier already loaded.
        Class defined = classes.findClass("unnamed.Notifier");
        assertEquals("unnamed.Notifier", defined.getName());
        assertSame(classes, defined.getClassLoader());
        assertNotSame(Notifier.class, defined);
        assertThrows(ClassNotFoundException.class, () -> classes.findClass("unnamed.Missing"));
    }

    @Test
    public void registryKeepsPluginsByName() throws Exception {
        // The registry is static and shared across tests, so each test registers a name no other
        // test uses. This plugin is found under its repository's mainClass.
        Repository info = new Repository(temp.getRoot());
        info.mainClass = "registered";
        Plugin plugin = new Plugin(info);
        PluginRegistry.register(plugin);
        assertSame(plugin, PluginRegistry.get("registered"));
        assertSame(info, PluginRegistry.getInfo("registered"));
        assertSame(info, PluginRegistry.getInfoFor(plugin));
        // A second plugin under a taken name and a lookup of an unknown name both throw
        // HttpException.
        assertThrows(HttpException.class, () -> PluginRegistry.register(new Plugin(info)));
        assertThrows(HttpException.class, () -> PluginRegistry.get("unregistered"));
    }

    @Test
    public void configNodesHoldValuesByPositionNameAndType() {
        HandlerRegistry registry = new HandlerRegistry();
        // A PropertyBinding named point serves as the type of the shape node.
        PropertyBinding point = new PropertyBinding(registry, "point");
        ElementNode shape = new ElementNode(point);
        ElementNode list = new ElementNode(registry.listType);
        // add appends positional values and putUnique stores named ones. Putting twice under the
        // same name leaves none, so getValue later returns null.
        list.add(Long.valueOf(3));
        list.add("text");
        list.add(Long.valueOf(-4));
        list.add(shape);
        list.putUnique("width", Long.valueOf(7));
        list.putUnique("ratio", Double.valueOf(0.5));
        list.putUnique("shape", shape);
        list.putUnique("twice", "a");
        list.putUnique("twice", "b");
        list.putUnique("name", "wide");

        assertEquals("text", list.getString(1));
        // Named lookup ignores case, as WIDTH here and Shape later show.
        assertEquals(7, list.getRequiredInt("WIDTH"));
        assertNull(list.getValue("twice"));
        // Only the positional Longs 3 and -4 are taken: the text and the node are skipped, and the
        // named width isn't counted either.
        assertArrayEquals(new int[] {3, -4}, list.toIntArray());
        assertEquals(2, list.countByType(registry.integerType));
        // The shape node is found by the name of its type, point.
        assertSame(shape, list.getChildByName("point"));
        Enumeration points = list.enumerateByType(point);
        assertSame(shape, points.nextElement());
        assertFalse(points.hasMoreElements());

        // getNode takes a name, a type and whether the node is required. A missing optional node
        // gives null and a missing required one throws. A present value of another type throws
        // even when the node is optional.
        assertSame(shape, list.getNode("Shape", point, true));
        assertNull(list.getNode("none", point, false));
        assertThrows(NoSuchElementException.class, () -> list.getNode("width", point, false));
        assertThrows(NoSuchElementException.class, () -> list.getNode("none", point, true));
        // getRequiredInt throws for a missing name and for a Double or String value.
        assertThrows(NoSuchElementException.class, () -> list.getRequiredInt("none"));
        assertThrows(NoSuchElementException.class, () -> list.getRequiredInt("ratio"));
        assertThrows(NoSuchElementException.class, () -> list.getRequiredInt("name"));

        ElementNode more = new ElementNode(registry.listType);
        more.add("last");
        more.putUnique("height", Long.valueOf(2));
        // copyWith keeps the list type and appends more's positional value after the four, so last
        // is at 4. It merges the named values from both, and twice stays empty.
        ElementNode joined = (ElementNode) list.copyWith(more);
        assertSame(registry.listType, joined.getElementType());
        assertEquals(5, joined.size());
        assertEquals("last", joined.get(4));
        assertEquals(2, joined.getIntByName("height", 0));
        assertEquals(7, joined.getIntByName("width", 0));
        assertNull(joined.getValue("twice"));

        // A PropertyBinding under the class root and a ClassBinding under the property root are
        // both rejected.
        assertThrows(IllegalArgumentException.class, () -> new PropertyBinding(registry, "wrong", registry.classRoot));
        assertThrows(IllegalArgumentException.class,
                () -> new ClassBinding(registry, "wrong", registry.propertyRoot, String.class));
    }
}
