/*
 * Static debug switches: isEnabled and isAllowedAt report the package-private enabled field, which
 * starts false, while every other query returns a fixed false, zero or null.
 */
package unnamed;

/**
Generic debug flags, dynamically checked.
*/
public class DebugFlags
    {
    static boolean enabled;
    public static boolean isEnabled() {
        return enabled;
    }
    public static boolean isAllowed(String flagName) {
        return false;
    }

    public static boolean isAllowedAt(String name, int major, int minor)
    {
        return enabled;
    }

    public static int getCount() {
        return 0;
    }

    public static String getHost() {
        return null;
    }

    public static int getPort() {
        return 0;
    }

    public static int getLookupCode(String name) {
        return 0;
    }
    }
