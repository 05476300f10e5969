package unnamed;

import java.util.Hashtable;

/** A specific type of {@link AttributedNode} described by a
{@link Binding}. */
public class ElementNode extends AttributedNode
    {
    protected final Binding elementType;
    protected Hashtable properties = null;
    private static String suffix = "";
    static {
        suffix = decode2(suffix);
    }


    /** Get the value of the property with the given key, or null if none. */
    public Object getProperty(Object key)
        {
        if (properties != null)
            return properties.get(key);
        else
            return null;
        }

    public String toString() {
        return elementType + suffix;
    }

    /** Create a new element of this type. */
    public ElementNode(Binding d)
        {
        super(d.getOwner());
        elementType = d;
        }

    /** Get the element type for this element. */
    public Binding getElementType()
        {
        return elementType;
        }

    /** Create a new blank element of this type. */
    protected AttributedNode create()
        {
        return new ElementNode(elementType);
        }

    /** Set the value of the property with the given key. */
    public void setProperty(Object key, Object value)
        {
        if (properties == null)
            properties = new Hashtable();
        properties.put(key, value);
        }

    private static String decode2(String code) {
        int n = code.length();
        char[] c = new char[n];
        for (int i = 0; i < n; i++)
            c[i] = (char) (code.charAt(i) ^ 0xffff1bbc);
        return new String(c);
    }
    }
