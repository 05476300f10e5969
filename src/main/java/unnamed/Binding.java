package unnamed;

/**
 * A named type kept by a HandlerRegistry. Each type may have a parent type,
 * and registers itself with its owner when it is created.
 */
public abstract class Binding {

    /**
     * tells if the given object conforms to this type
     */
    public abstract boolean isInstance(Object node);

    protected final HandlerRegistry owner;

    protected final String name;

    protected final Binding parent;

    public HandlerRegistry getOwner() {
        return owner;
    }

    public String toString() {
        return name;
    }

    public Binding(HandlerRegistry owner, String name, Binding isA) {
        super();
        this.owner = owner;
        this.name = name;
        this.parent = isA;
        owner.register(this);
    }

    public boolean hasAncestor(Binding value) {
        Binding t = this;
        while (t != null) {
            if (t == value)
                return true;
            t = t.parent;
        }
        return false;
    }

    public String getName() {
        return name;
    }

}
