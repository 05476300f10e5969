/*
 * Keeps loaded plugins and their sources in two static tables keyed by plugin name. loadAll loads
 * each subdirectory of the plugin directory through loadPlugin into fresh tables, then assigns
 * both tables at the end; a directory that fails is logged and skipped. loadPlugin reads the
 * directory's info file into a Repository and returns null for a disabled plugin unless
 * loadDisabled is set. Otherwise it builds the plugin class through a ResourceClassLoader and a
 * constructor that takes the info. register rejects a name that is already present.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * Keeps the loaded plugins and their sources by plugin name.
 */
public class PluginRegistry {

    /**
     * map from String to Plugin
     */
    private static Hashtable plugins = new Hashtable();

    /**
     * map from String to Repository
     */
    private static Hashtable pluginInfos = new Hashtable();

    /**
     * when set, plugins that are not enabled are loaded as well
     */
    private static boolean loadDisabled = false;

    private static String loadingPrefix = "";

    static {
        loadingPrefix = decode(loadingPrefix);
    }

    private static String failedPrefix = "";

    private static String noClassMessage = "";

    private static String loadedPrefix = "";

    private static String infoFileName = "";

    private static String incompatibleMessage = "";

    private static String missingMessage = "";

    private static String ctorPrefix = "";

    private static String ctorMiddle = "";

    private static String ctorSuffix = "";

    private static String loaderMessage = "";

    private static String classLoaderMessage = "";

    private static String duplicateSuffix = "";

    private static String notFoundPrefix = "";

    private static String notFoundSuffix = "";

    static {
        notFoundPrefix = decode(notFoundPrefix);
        notFoundSuffix = decode(notFoundSuffix);
        failedPrefix = decode(failedPrefix);
        noClassMessage = decode(noClassMessage);
        loadedPrefix = decode(loadedPrefix);
        infoFileName = decode(infoFileName);
        incompatibleMessage = decode(incompatibleMessage);
        missingMessage = decode(missingMessage);
        ctorPrefix = decode(ctorPrefix);
        ctorMiddle = decode(ctorMiddle);
        ctorSuffix = decode(ctorSuffix);
        loaderMessage = decode(loaderMessage);
        classLoaderMessage = decode(classLoaderMessage);
        duplicateSuffix = decode(duplicateSuffix);
    }

    private static String duplicatePrefix = "";

    static {
        duplicatePrefix = decode(duplicatePrefix);
    }

    /**
     * Throws HttpException, rather than returning null, when no plugin has that name.
     */
    public static synchronized Plugin get(String name) throws HttpException {
        Plugin result = (Plugin) plugins.get(name);
        if (result == null)
            throw new HttpException(notFoundPrefix + name + notFoundSuffix);
        return result;
    }

    /**
     * Returns null for an unknown name; otherwise returns the value register stored,
     * plugin.getSource(), cast to Repository.
     */
    public static synchronized Repository getInfo(String pluginName) {
        return (Repository) pluginInfos.get(pluginName);
    }

    public static synchronized Repository getInfoFor(Plugin plugin) {
        return getInfo(plugin.getName());
    }

    public static void loadAll() throws ClassNotFoundException {

        Hashtable newPlugins = new Hashtable();
        Hashtable newInfos = new Hashtable();
        File dir = new File(PathConstants.pluginDir);
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is missing or unreadable. The empty array then
        // leaves both tables empty after the swap below.
        if (files == null)
            files = new File[0];
        // Plain files are skipped; only subdirectories are tried.
        for (int x = 0; x < files.length; x++)
            if (files[x].isDirectory()) {
                String name = files[x].getName();
                try {
                    System.out.println(loadingPrefix + name);
                    Plugin plugin = loadPlugin(files[x]);
                    // A null plugin means the directory was disabled, so it is not registered. A
                    // duplicate name makes register throw into the catch below, so the directory
                    // listed later is skipped and the earlier one is kept.
                    if (plugin == null)
                        System.out.println(noClassMessage);
                    else
                        register(plugin, newPlugins, newInfos);
                } catch (Exception e) {
                    // Any exception from one directory is reported, as a stack trace in debug mode
                    // or one line otherwise, with the directory name; the loop then continues.
                    if (PathConstants.debug)
                        e.printStackTrace();
                    else
                        System.err.println(e);
                    System.err.println(failedPrefix + name);
                }
            }
        synchronized (Class.forName("")) {
            // Both tables are replaced at once. Anything added through register(plugin) while
            // loadAll runs goes into the old tables and is dropped here.
            pluginInfos = newInfos;
            plugins = newPlugins;
            System.out.println(loadedPrefix + plugins.size());
        }

    }

    public static Plugin loadPlugin(File dir) throws IOException, ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException, HttpException, ProtocolException {

        String name = dir.getName();
        Repository info = new Repository(dir);
        // The directory name is set as mainClass before the info file is loaded.
        info.mainClass = name;
        String infoText = info.resolve(infoFileName);
        // A ProtocolException or HttpException from loading prints its own message and is
        // rethrown, so loadAll counts the directory as failed.
        try {
            info.load(infoText);
        } catch (ProtocolException e) {
            System.out.println(incompatibleMessage);
            throw e;
        } catch (HttpException e) {
            System.out.println(missingMessage);
            throw e;
        }

        // A disabled plugin yields null unless setLoadDisabled(true) was called first.
        if (!loadDisabled && !info.enabled)
            return null;

        Class.forName("");
        ResourceClassLoader loader = new ResourceClassLoader(info.classProvider);
        // Slashes become dots to form a binary class name; for example, "a/b/Main" becomes
        // "a.b.Main".
        Class pluginClass = loader.findClass(info.packageName.replace(
                '/',
                '.'));

        Plugin plugin = null;
        try {
            // getConstructor finds only public constructors; the plugin class needs a public
            // one-argument constructor, which is called with info.
            plugin = (Plugin) pluginClass.getConstructor(
                    new Class[]{Class.forName("")}).newInstance(
                    new Object[]{info});
        } catch (NoSuchMethodException e) {
            // Prints the plugin class, the expected parameter type and the class loaders involved,
            // then rethrows.
            System.err.println(ctorPrefix + pluginClass.getName() + ctorMiddle +
                    Class.forName("").getName() + ctorSuffix);
            System.err.println(loaderMessage + Class.forName("").getClassLoader());
            System.err.println(pluginClass.getName() + classLoaderMessage + pluginClass.getClassLoader());
            throw e;
        }

        return plugin;

    } // loadPlugin

    /**
     * Only later loadPlugin calls are affected.
     */
    public static void setLoadDisabled(boolean v) {
        loadDisabled = v;
    }

    /**
     * Adds straight to the live tables, unlike loadAll.
     */
    public static void register(Plugin plugin) throws HttpException {
        register(plugin, plugins, pluginInfos);
    }

    /**
     * The duplicate check runs before either put, so a rejected plugin leaves both tables
     * unchanged.
     */
    private static void register(Plugin plugin, Hashtable pluginTable, Hashtable infoTable) throws HttpException {
        if (pluginTable.containsKey(plugin.getName()))
            throw new HttpException(duplicatePrefix + plugin.getName() +
                    duplicateSuffix);
        pluginTable.put(plugin.getName(), plugin);
        infoTable.put(plugin.getName(), plugin.getSource());
    }

    public static void clear() throws ClassNotFoundException {
        // Both tables are replaced with empty ones, so later get calls throw until plugins are
        // registered again.
        synchronized (Class.forName("")) {
            pluginInfos = new Hashtable();
            plugins = new Hashtable();
        }
    }

    private static String decode(String codedString) {
        int slen = codedString.length();
        char[] value = new char[slen];
        for (int x = 0; x < slen; x++)
            value[x] = (char) (codedString.charAt(x)^65619);
        return new String(value);
    }

}
