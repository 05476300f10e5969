package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A method of a class.
 */
class MethodInfo {

    private short nameIndex;
    private short descriptorIndex;
    private short accessFlags;
    private short[] limits;


    MethodInfo(short nameIndex, short descriptorIndex, short accessFlags) {

      this.nameIndex = nameIndex;
      this.descriptorIndex = descriptorIndex;
      this.accessFlags = accessFlags;
    }


    MethodInfo(short nameIndex, short descriptorIndex, short accessFlags, short[] limits) {
      this.nameIndex = nameIndex;
      this.descriptorIndex = descriptorIndex;
      this.accessFlags = accessFlags;

      this.limits = limits;
    }


    void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeShort(accessFlags);
        dataOutputStream.writeShort(nameIndex);
        dataOutputStream.writeShort(descriptorIndex);
        if (limits == null) {
            dataOutputStream.writeShort(0);
        } else {
            dataOutputStream.writeShort(1);
            dataOutputStream.writeShort(limits[0]);
            dataOutputStream.writeShort(limits[1]);
            dataOutputStream.writeShort(limits[2]);
            dataOutputStream.writeShort(limits[3]);
        }
    }
}
