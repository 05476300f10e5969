package unnamed;

class TypeRef extends Binding {
    final HandlerRegistry owner2;

    public boolean isInstance(Object obj) {
        return obj == null ? false : true;
    }

    TypeRef(HandlerRegistry outer, HandlerRegistry registry, String name, Binding parent) {
        super(registry, name, parent);
        this.owner2 = outer;
        outer.getClass();
    }
}
