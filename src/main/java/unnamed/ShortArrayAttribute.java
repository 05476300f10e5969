/*
 * Attribute read as an unsigned 16-bit count followed by that many unsigned 16-bit values, each
 * stored as an int.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

class ShortArrayAttribute extends Attribute {

    private int count;

    private int[] values;

    ShortArrayAttribute(String name, DataInput in) throws IOException {
        super(name);
        this.count = in.readUnsignedShort();
        values = new int[count];
        for (int x = 0; x < count; x++)
            values[x] = in.readUnsignedShort();
    }

}
