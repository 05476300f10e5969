/*
 * A Binding that keeps a reference to an outer HandlerRegistry; its isInstance returns true for
 * any non-null object.
 */
package unnamed;

class TypeRef extends Binding {
    final HandlerRegistry outer;

    public boolean isInstance(Object obj) {
        return obj == null ? false : true;
    }

    TypeRef(HandlerRegistry outer, HandlerRegistry registry, String name, Binding parent) {
        super(registry, name, parent);
        this.outer = outer;
        // getClass on a null outer throws NullPointerException, so construction fails early in
        // that case.
        outer.getClass();
    }
}
