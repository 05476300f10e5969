/*
 * Binding whose members are the instances of one Java class; Class.isInstance makes subclass
 * instances conform as well, and null never conforms.
 */
package unnamed;

public class ClassBinding extends Binding {

    /**
     * the Java class whose instances conform to this binding
     */
    protected final Class javaClass;


    private static String emptyString = "";

    static {
        emptyString = decode(emptyString);
    }

    public boolean isInstance(Object o) {
        return javaClass.isInstance(o);
    }

    public ClassBinding(HandlerRegistry owner, String name, Class javaClass) {
        // The shorter constructor uses owner.classRoot as the parent.
        this(owner, name, owner.classRoot, javaClass);
    }

    public ClassBinding(HandlerRegistry owner, String name, Binding isA, Class javaClass) {
        super(owner, name, isA);
        // This runs after the superclass constructor has already registered the binding with the
        // owner. It throws unless isA is non-null, isA descends from owner.classRoot (classRoot
        // itself counts) or name equals emptyString, and javaClass is non-null.
        if (isA == null || (!(isA.hasAncestor(owner.classRoot) ||
                name.equals(emptyString))) ||
                javaClass == null)
            throw new IllegalArgumentException();
        this.javaClass = javaClass;
    }

    private static String decode(String codedString) {
        int slen = codedString.length();
        char[] value = new char[slen];
        for (int x = 0; x < slen; x++)
            value[x] = (char) (codedString.charAt(x)^15724);
        return new String(value);
    }

}
