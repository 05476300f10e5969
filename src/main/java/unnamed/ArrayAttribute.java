/*
 * Reads an attribute body made of a two-byte count followed by that many two-byte constant pool
 * indexes, resolving each index to its text through the pool as it goes.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * reads a count and that many constant pool indexes, and keeps the strings they refer to
 */
class ArrayAttribute extends Attribute {

    private int[] indexes;

    private String[] values;

    ArrayAttribute(String name, ConstantPool cp, DataInput in) throws IOException {
        super(name);
        int count = in.readShort();
        indexes = new int[count];
        values = new String[count];
        for (int x = 0; x < count; x++) {
            indexes[x] = in.readShort();
            // getString gives null for entries that are not Utf8, String or Class entries, so such
            // slots of values stay null while indexes still holds the number.
            values[x] = cp.getString(indexes[x]);
        }
    }

}
