/*
 * Holds an ordered list of positional values in a Vector and a separate Hashtable of named values,
 * with typed getters that read by index or by name and then fall back to a default or throw
 * NoSuchElementException. Named values go through putUnique, which keeps the first write of a name
 * and turns any second write into the REMOVED sentinel that readers treat as absent. Lookups by
 * type scan the positional list using Binding objects, and the name-based variants first resolve
 * the name through the HandlerRegistry. copy and copyWith build a blank node with the overridable
 * create, then fill it through copyFrom.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/*
    AttributedNode.java - Generic associative array capable of holding
                          a range of attrs/values
 */

/** A multi-indexed tree-node implementation that can be used either as
a lightweight node or as a generic associative array.
*/
public class AttributedNode
    {
    /** An internal sentinel value */
    protected static final Object REMOVED = new Object();

    /**
     * Registry that the name-based lookups use to turn names into Binding types; fixed at
     * construction.
     */
    protected final HandlerRegistry namespace;

    /**
     * Positional values in insertion order; get and setValue throw ArrayIndexOutOfBoundsException
     * for an index outside 0..size()-1.
     */
    protected final Vector values = new Vector();

    /**
     * Named values keyed by attribute name, where a value may be the REMOVED sentinel. Hashtable
     * rejects null keys and values, so putUnique with a null name or a null first value throws
     * NullPointerException.
     */
    protected final Hashtable namedValues = new Hashtable();

    /**
     * Message parts joined into the exception texts below; trueText is also compared against
     * string values in getBoolean. The static block fills all of them through decode.
     */
    private static String namePrefix = "";
    private static String missingSuffix = "";
    private static String mismatchInfix = "";
    private static String trueText = "";
    private static String indexPrefix = "";
    private static String classInfix = "";
    private static String classSuffix = "";
    private static String notIntSuffix = "";
    static {
        namePrefix = decode(namePrefix);
        missingSuffix = decode(missingSuffix);
        mismatchInfix = decode(mismatchInfix);
        trueText = decode(trueText);
        indexPrefix = decode(indexPrefix);
        classInfix = decode(classInfix);
        classSuffix = decode(classSuffix);
        notIntSuffix = decode(notIntSuffix);
    }


    //======================================================================
    // Public interface.
    //======================================================================

    public void add(Object value)
        {
        values.addElement(value);
        }

    /**
     * The first write of a name stores the value, any later write of that name replaces it with
     * REMOVED, and further writes leave REMOVED in place. Example: putUnique("a",1) then
     * putUnique("a",2) makes getValue("a") return null.
     */
    public void putUnique(String name, Object value)
        {
        Object oldValue = namedValues.get(name);
        if (oldValue != null)
            {
            if (oldValue != REMOVED)
                namedValues.put(name, REMOVED); // mark as removed
            // (else do nothing; we already removed it)
            }
        else
            {
            namedValues.put(name, value);
            }
        }

    /**
     * get a string from an integer position
     */
    public String getString(int i)
        {
        return (String)get(i);
        }

    public String getStringByName(String name)
        {
        return (String)getValue(name);
        }

    /**
     * convenience function -- number of values.
     */
    public int size()
        {
        return values.size();
        }

    /**
     * get an Enumeration of attr, value
     */
    public Enumeration keys()
        {
        return namedValues.keys();
        }

    public void setValue(int i, Object v)
        {
        values.setElementAt(v,i);
        }

    public Object get(int i)
        {
        return values.elementAt(i);
        }

    public Object getValue(String name)
        {
        // The name is lowercased before the read, so a value stored under a name with uppercase
        // letters is never found here; a null name throws NullPointerException.
        name = name.toLowerCase();
        Object val = namedValues.get(name);
        // REMOVED is reported as null, the same as a name that was never stored.
        return val == REMOVED ? null : val;
        }

    public ElementNode getNode(String name, PropertyBinding pb,
        boolean required)
        {
        // A missing or REMOVED name returns null or throws, depending on required; a present value
        // that pb.isInstance rejects throws even when required is false.
        Object exp = getValue(name);
        if (exp == null)
            {
            if (required)
                throw new NoSuchElementException
                    (namePrefix + name + missingSuffix);
            else return null;
            }
        else if (pb.isInstance(exp))
            {
            return (ElementNode)exp;
            }
        else throw new NoSuchElementException
            (namePrefix + name + mismatchInfix + pb);
        }

    public ElementNode getNodeAt(int i, PropertyBinding pb)
        {
        Object exp = get(i);
        // There is no optional mode here: any value that pb.isInstance rejects throws, and an
        // out-of-range index throws from get first.
        if (pb.isInstance(exp))
            {
            return (ElementNode)exp;
            }
        else throw new NoSuchElementException
            (namePrefix + i + mismatchInfix + pb);
        }

    public float getFloat(String name, float def)
        {
        Object val = getValue(name);
        // Any Number subclass converts, while strings, other objects and missing names give def.
        // Example: a stored Long 3 gives 3.0f.
        return (val instanceof Number) ? ((Number)val).floatValue() : def;
        }

    public float getFloatAt(int i, float def)
        {
        Object val = get(i);
        return (val instanceof Number) ? ((Number)val).floatValue() : def;
        }

    public AttributedNode copyWith(AttributedNode b)
        {
        // b's positional values land after this node's values, and any name present in both ends
        // up REMOVED.
        AttributedNode newVal = copy();
        newVal.copyFrom(b);
        return newVal;
        }

    //======================================================================
    // Internal implementation

    /** Convert an object to an int, if possible, or return default. */
    public static int toInt(Object o, int def)
        {
        // Only Long and String convert; an Integer or any other type returns def. Example:
        // toInt("42", 0) is 42, toInt("4x", 0) is 0, and a Long above Integer.MAX_VALUE wraps
        // through intValue.
        if (o instanceof Long)
            return ((Long)o).intValue();
        else if (o instanceof String)
            {
            try
                {
                return Integer.parseInt((String)o);
                }
            catch (NumberFormatException e)
                {
                return def;
                }
            }
        else
            return def;
        }

    public AttributedNode copy()
        {
        // create is overridden by subclasses such as ElementNode, so the copy keeps the runtime
        // type of this node.
        AttributedNode newVal = create();
        newVal.copyFrom(this);
        return newVal;
        }

    /** Build an int array of all int values in this node */
    public int[] toIntArray()
        {
        // The array length comes from countByType with the registry's integerType. The loop then
        // writes each Long value, narrowed by intValue, in list order.
        int[] ints = new int[countByType(namespace.integerType)];
        int count = 0;
        for (int i=0; i<values.size(); i++)
            {
            Object exp = get(i);
            if (exp instanceof Long)
                ints[count++] = ((Long)exp).intValue();
            }
        return ints;
        }

    //======================================================================

    private static String decode(String code) {
        // Each char is XORed with a fixed mask and cast back to char, so the result has the same
        // length as the input.
        int n = code.length();
        char[] c = new char[n];
        for (int i = 0; i < n; i++)
            c[i] = (char) (code.charAt(i) ^ 0x139b8);
        return new String(c);
    }

    public Object findFirstInstance(Class type)
    {
        // Returns the first match in list order, or null when nothing matches or the list is
        // empty.
        for (int i = 0; i < values.size(); i++)
        {
            Object v = get(i);
            if (type.isInstance(v))
                return v;
        }
        return null;
    }

    public ElementNode getChildByName(String exprName)
    {
        // Resolves the name to a type through the registry, then returns the first positional
        // value of that type, or null.
        return getChildByType(namespace.find(exprName));
    }

    public ElementNode getChildByType(Binding type)
    {
        for (int i = 0; i < values.size(); i++)
        {
            Object v = get(i);
            if (type.isInstance(v))
                return (ElementNode) v;
        }
        return null;
    }

    public AttributedNode(HandlerRegistry registry)
    {
        namespace = registry;
    }

    public void copyFrom(AttributedNode b)
    {
        // Positional values are appended after any values already here. Named values are read raw
        // from b.namedValues, so a REMOVED entry in b passes through. Because they go through
        // putUnique, a name already present here, or one that is REMOVED in b, ends up REMOVED.
        for (int i = 0; i < b.size(); i++)
            add(b.get(i));
        for (Enumeration enu = b.keys(); enu.hasMoreElements();)
        {
            String attr = (String) enu.nextElement();
            putUnique(attr, b.namedValues.get(attr));
        }
    }

    public int countByName(String exprName)
    {
        return countByType(namespace.find(exprName));
    }

    /**
     * Counts each positional value that type.isInstance accepts; an empty list gives zero.
     */
    public int countByType(Binding type)
    {
        int count = 0;
        for (int i = 0; i < values.size(); i++)
            if (type.isInstance(get(i)))
                count++;
        return count;
    }

    public Enumeration enumerateByName(String name)
    {
        return enumerateByType(namespace.find(name));
    }

    protected AttributedNode create()
    {
        return new AttributedNode(namespace);
    }

    public boolean getBoolean(String name, boolean def)
    {
        Object o = getValue(name);
        if (o instanceof Boolean)
            return ((Boolean) o).booleanValue();
        // A String counts as true only if it exactly equals trueText, and any other string gives
        // false rather than def; missing names and other types give def.
        if (o instanceof String)
            return trueText.equals(o);
        return def;
    }

    public boolean getBooleanAt(int i, boolean def)
    {
        // Unlike getBoolean, a string at a position is not compared and gives def.
        Object o = get(i);
        if (o instanceof Boolean)
            return ((Boolean) o).booleanValue();
        return def;
    }

    public Enumeration enumerateByType(Binding bind)
    {
        return new FilteredEnumeration(this, bind);
    }

    public int getIntAt(int i)
    {
        Object o = get(i);
        // A null value at the position throws; an out-of-range index has already thrown
        // ArrayIndexOutOfBoundsException inside get.
        if (o == null)
            throw new NoSuchElementException(
                indexPrefix + i + missingSuffix);
        // Integer.MIN_VALUE serves as the failure marker, so a stored value that converts to
        // exactly Integer.MIN_VALUE is also reported as not convertible.
        int rc = toInt(o, Integer.MIN_VALUE);
        if (rc == Integer.MIN_VALUE)
            throw new NoSuchElementException(
                indexPrefix + i + classInfix + o.getClass().getName()
                + classSuffix);
        else return rc;
    }

    public int getIntOrDefault(int i, int def) {
        Object o = get(i);
        return toInt(o, def);
    }

    //======================================================================

    public int getIntByName(String name, int def) {
        // Null, Integer and unparsable string values all give def through toInt.
        Object o = getValue(name);
        return toInt(o, def);
    }

    public int getRequiredInt(String name)
        {
        Object o = getValue(name);
        if (o == null)
            throw new NoSuchElementException(namePrefix + name + missingSuffix);
        // The same marker rule as getIntAt applies: a value converting to Integer.MIN_VALUE is
        // reported as not an int.
        int rc = toInt(o, Integer.MIN_VALUE);
        if (rc == Integer.MIN_VALUE)
            throw new NoSuchElementException(
                namePrefix + name + notIntSuffix);
        else
            return rc;
        }
    }
