/*
 * Plain holder of a symbol's name, a replaced flag that markReplaced can only set, and an index
 * that setIndex assigns; the remaining getters return fixed values.
 */
package unnamed;

/** A definition in a symbol table. */
public class SymbolEntry
    {
    private String name;
    /**
     * -1 means no index has been assigned yet.
     */
    private int index = -1;
    private boolean replaced;

    public SymbolEntry(String name, boolean replaced)
        {
        this.name = name;
        this.replaced = replaced;
        }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex()
        {
        return index;
        }

    public void markReplaced()
        {
        replaced = true;
        }

    public boolean isReplaced()
        {
        return replaced;
        }

    public String getName()
        {
        return name;
        }

    public int getUnusedIndex()
        {
        return -1;
        }

    public short getDefaultShort() {
        return -1;
    }

    public boolean isOptional() {
        return false;
    }
    }
