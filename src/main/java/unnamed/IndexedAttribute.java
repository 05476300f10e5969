package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * reads a constant pool index and keeps the string it refers to
 */
class IndexedAttribute extends Attribute {

    private int index;

    private String value;

    IndexedAttribute(String name, ConstantPool cp, DataInput in) throws IOException {
        super(name);
        index = in.readShort();
        value = cp.getString(index);
    }

}
