/*
 * Keeps bindings in a Hashtable keyed by their names, so registering a second binding under a name
 * replaces the first. The root and built-in bindings are created as fields, each given this
 * registry as its owner.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The owner of a set of bindings, each kept by its name.
 */
public class HandlerRegistry {

    private final Hashtable bindings = new Hashtable();

    final TypeRef root = new TypeRef(this, this, "", null);

    final PropertyBinding propertyRoot = new PropertyBinding(this, "", root);

    final ClassBinding classRoot = new ClassBinding(this, "", root, Object.class);

    /**
     * a plain list of values
     */
    final PropertyBinding listType = new PropertyBinding(this, "list");

    /**
     * integer values
     */
    final ClassBinding integerType = new ClassBinding(this, "integer", Long.class);

    /**
     * Hashtable rejects null keys, so a binding whose getName returns null throws
     * NullPointerException here.
     */
    void register(Binding binding) {
        bindings.put(binding.getName(), binding);
    }

    /**
     * Returns null when no binding has that name.
     */
    Binding find(String name) {
        return (Binding) bindings.get(name);
    }
}
