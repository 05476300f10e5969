/*
 * Static settings shared across the program: three directory names, each with the platform file
 * separator appended, a global debug switch, and a fixed threshold. PluginRegistry reads pluginDir
 * and debug.
 */
package unnamed;

import java.io.File;

/**
 * Paths
 */
public class PathConstants {

    static private String pluginDirName = "";

    static private String configDirName = "";

    static private String dataDirName = "";

    static {
        pluginDirName = decode(pluginDirName);
        configDirName = decode(configDirName);
        dataDirName = decode(dataDirName);
    }

    /**
     * This must stay below the static block. Static initializers run in source order, so moving
     * this line up would build the path from the unprepared name.
     */
    static final String pluginDir = pluginDirName + File.separatorChar;

    public static boolean debug = false;

    static final int threshold = 150;

    public static final String configDir = configDirName + File.separatorChar;

    public static final String dataDir = dataDirName + File.separatorChar;

    private static String decode(String codedString) {
        int slen = codedString.length();
        char[] value = new char[slen];
        for (int x = 0; x < slen; x++)
            value[x] = (char) (codedString.charAt(x)^0xffff4fc9);
        return new String(value);
    }

}
