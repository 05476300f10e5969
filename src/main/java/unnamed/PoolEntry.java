package unnamed;

/**
 * An entry of the constant pool.
 */
class PoolEntry {

    /**
     * The index of the name of this entry.
     */
    short nameIndex;


    /**
     * The index of this entry.
     */
    short index;


    /**
     * Constructs a new constant pool entry.
     * @param nameIndex the constant pool index of the name of the entry.
     * @param index the constant pool index of the entry.
     */
    PoolEntry(short nameIndex, short index) {
        this.nameIndex = nameIndex;
        this.index = index;
    }

}
