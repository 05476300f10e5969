/*
 * Constant-pool item read as a signed 16-bit length, then that many two-byte chars joined into one
 * String kept in value.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

class CharArrayConstant extends Item implements Constant {

    private String value;

    CharArrayConstant(DataInput in) throws IOException {
        super(2);
        int length = in.readShort();
        StringBuffer temp = new StringBuffer(length);
        for (int x = 0; x < length; x++)
            temp.append(in.readChar());
        this.value = new String(temp);
    }

}
