package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class SymbolTable
    {
    protected Vector entries = new Vector();
    protected Hashtable indexByName = new Hashtable(11);
    protected int nextIndex;
    private static String msg = "";
    static {
        msg = decode(msg);
    }


    //======================================================================
    //  Public Interface
    //======================================================================

    /** The number of entries in this table */
    public int size()
        {
        return entries.size();
        }

    /** The index for the next inserted entry */
    public int getNextIndex()
        {
        return nextIndex;
        }

    /** Create an entry */
    public SymbolEntry createEntry(String name, boolean replaced)
        {
        return new SymbolEntry(name, replaced);
        }

    /** Get the entry with the given index */
    public SymbolEntry getEntry(int index)
        {
        return (SymbolEntry)entries.elementAt(index);
        }

    /**
     * Return the entry for the given name, or null if not found.
     */
    public SymbolEntry findEntry(String name)
        {
        Integer index = (Integer)indexByName.get(name);
        if (index != null)
            return (SymbolEntry)entries.elementAt(index.intValue());
        else
            return null;
        }

    /**
     * Return the index of the symbol with the given name, or -1 if not found.
     */
    public int indexOf(String name)
        {
        Integer index = (Integer)indexByName.get(name);
        if (index != null)
            return index.intValue();
        else
            return -1;
        }

    /**
     * Return the name of the symbol at the given index.
     */
    public String nameAt(int i)
        {
        return ((SymbolEntry)entries.elementAt(i)).getName();
        }

    /**
     * Set all indices equal to their position
     */
    public void resetIndices()
        {
        for (int i=0; i<entries.size(); i++)
            ((SymbolEntry)entries.elementAt(i)).setIndex(i);
        }

    public void put(String name)
        {
        Integer index = (Integer)indexByName.get(name);
        if (index != null)
            {
            // name already in table, remove it unless it was replaced
            if (((SymbolEntry)entries.elementAt(index.intValue()))
                .isReplaced())
                {
                System.err.println(msg + name);
                }
            else
                {
                entries.removeElementAt(index.intValue());
                }
            }

        int newIndex = nextIndex++;
        SymbolEntry entry = createEntry(name, true);
        entries.insertElementAt(entry, newIndex);
        for (int i = newIndex + 1; i < entries.size(); i++)
            indexByName.put(nameAt(i), new Integer(i));
        indexByName.put(name, new Integer(newIndex));
        }

    /**
     * Add the specified entry to the end of this table unless an entry
     * with the given name is already present and not replaced.
     */
    public void addIfAbsent(String name)
        {
        Integer index = (Integer)indexByName.get(name);
        if (index == null || ((SymbolEntry)entries.elementAt(index.intValue()))
            .isReplaced())
            {
            int newIndex = entries.size();
            // Add symbol, defer allocation of index.
            SymbolEntry entry = createEntry(name, false);
            entries.addElement(entry);
            // A symbol may still be added later which displaces this one
            indexByName.put(name, new Integer(newIndex));
            }
        }

    private static String decode(String code) {
        int n = code.length();
        char[] c = new char[n];
        for (int i = 0; i < n; i++)
            c[i] = (char) (code.charAt(i) ^ 0xffff0140);
        return new String(c);
    }
    }
