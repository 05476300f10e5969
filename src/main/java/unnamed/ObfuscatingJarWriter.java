/*
 * A CommandHandler that keeps the Plugin it was created for.
 */
package unnamed;

/**
 * A code-generation hook that keeps the plugin it works for.
 */
class ObfuscatingJarWriter extends CommandHandler {
    final Plugin plugin;

    ObfuscatingJarWriter(Plugin plugin) {
        this.plugin = plugin;
    }
}
