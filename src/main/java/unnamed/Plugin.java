/*
 * Base class for plugins. Each takes its name once from its ArchiveSource's id and keeps the
 * source for PluginRegistry to record. By default accepts and canHandle reject every verb and
 * createHandler returns a new Notifier, so subclasses override these.
 */
package unnamed;

public class Plugin {

    protected final String name;

    protected String title;

    protected String subtitle;

    ArchiveSource source;

    public Plugin(ArchiveSource repository) {
        super();
        this.source = repository;
        this.name = source.getId();
    }

    public final String getName() {
        return name;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Uses subtitle when set and falls back to title otherwise; both may be null.
     */
    public final String getDisplay() {
        return subtitle != null ? subtitle : title;
    }

    public boolean accepts(String verb) {
        return false;
    }

    public boolean canHandle(String verb, String path) {
        return false;
    }

    public Notifier createHandler(DictionaryAccess dictionary) {
        return new Notifier();
    }

    public ArchiveSource getSource() {
        return source;
    }

}
