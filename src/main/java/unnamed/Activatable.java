package unnamed;

/**
 * The target that code-generation hooks are called for.
 */
public interface Activatable {
}
