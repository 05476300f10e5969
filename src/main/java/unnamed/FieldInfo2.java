package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A field of a class.
 */
class FieldInfo2 {

  private short nameIndex;
  private short descriptorIndex;
  private short accessFlags;

  private byte[] attributeBytes;


  FieldInfo2(short nameIndex, short descriptorIndex, short accessFlags) {

      this.nameIndex = nameIndex;
      this.descriptorIndex = descriptorIndex;
      this.accessFlags = accessFlags;
  }


  void setAttributeBytes(byte[] attributeBytes) {
    this.attributeBytes = attributeBytes;
  }


  void write(DataOutputStream dataOutputStream) throws IOException {
    dataOutputStream.writeShort(accessFlags);
    dataOutputStream.writeShort(nameIndex);
    dataOutputStream.writeShort(descriptorIndex);
    dataOutputStream.writeShort((attributeBytes != null) ? 1 : 0);
    if (attributeBytes != null) {
      dataOutputStream.write(attributeBytes, 0, attributeBytes.length);
    }
  }

}
