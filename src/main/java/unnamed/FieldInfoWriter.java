/*
 * Writes one field_info record: the access flags, the name and descriptor indexes, and an
 * attribute count of 0 or 1. When a constantValue is set, its four shorts follow the count exactly
 * as given.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A field of a class, with an optional ConstantValue attribute.
 */
class FieldInfoWriter {

    private short nameIndex;
    private short descriptorIndex;
    private short accessFlags;
    /**
     * When set, these four shorts take eight bytes, the layout of a ConstantValue attribute: a
     * name index, a four-byte length split over two shorts, and a value index.
     */
    private short[] constantValue;


    FieldInfoWriter(short nameIndex, short descriptorIndex, short accessFlags) {

      this.nameIndex = nameIndex;
      this.descriptorIndex = descriptorIndex;
      this.accessFlags = accessFlags;
    }


    /**
     * The array must hold at least four elements; write reads the first four and ignores the rest.
     */
    FieldInfoWriter(short nameIndex, short descriptorIndex, short accessFlags, short[] constantValue) {
      this.nameIndex = nameIndex;
      this.descriptorIndex = descriptorIndex;
      this.accessFlags = accessFlags;

      this.constantValue = constantValue;
    }


    void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeShort(accessFlags);
        dataOutputStream.writeShort(nameIndex);
        dataOutputStream.writeShort(descriptorIndex);
        if (constantValue == null) {
            // Without a constant value, the field is written with zero attributes and nothing
            // follows the count.
            dataOutputStream.writeShort(0);
        } else {
            dataOutputStream.writeShort(1);
            dataOutputStream.writeShort(constantValue[0]);
            dataOutputStream.writeShort(constantValue[1]);
            dataOutputStream.writeShort(constantValue[2]);
            dataOutputStream.writeShort(constantValue[3]);
        }
    }
}
