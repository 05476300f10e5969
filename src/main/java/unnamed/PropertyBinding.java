/*
 * Binding matched against element types: an object conforms only if it is an ElementNode whose
 * element type is this binding or descends from it, so other objects and null never conform. The
 * shorter constructor uses owner.propertyRoot as the parent. After the superclass constructor has
 * registered the binding, construction throws unless isA is non-null and descends from
 * propertyRoot or name equals emptyString.
 */
package unnamed;

public class PropertyBinding extends Binding {

    private static String emptyString = "";

    static {
        emptyString = decode(emptyString);
    }

    public boolean isInstance(Object o) {
        if (!(o instanceof ElementNode))
            return false;
        return ((ElementNode) o).getElementType().hasAncestor(this);
    }

    public PropertyBinding(HandlerRegistry owner, String name) {
        this(owner, name, owner.propertyRoot);
    }

    public PropertyBinding(HandlerRegistry owner, String name, Binding isA) {
        super(owner, name, isA);
        if (isA == null ||
                !(isA.hasAncestor(owner.propertyRoot) ||
                name.equals(emptyString)))
            throw new IllegalArgumentException();
    }

    private static String decode(String codedString) {
        int slen = codedString.length();
        char[] value = new char[slen];
        for (int x = 0; x < slen; x++)
            value[x] = (char) (codedString.charAt(x)^21177);
        return new String(value);
    }

}
