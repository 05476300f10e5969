/*
 * Writes one method_info record: the access flags, the name and descriptor indexes, and an
 * attribute count of 1 if attribute bytes were set or 0 if not, followed by those bytes as they
 * are.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A method of a class, with its Code attribute once the method is ended.
 */
class MethodInfoWriter {

  private short nameIndex;
  private short descriptorIndex;
  private short accessFlags;

  /**
   * These must form one complete attribute, with its own name index and length, because write
   * copies them unchanged after the count.
   */
  private byte[] attributeBytes;


  MethodInfoWriter(short nameIndex, short descriptorIndex, short accessFlags) {

      this.nameIndex = nameIndex;
      this.descriptorIndex = descriptorIndex;
      this.accessFlags = accessFlags;
  }


  /**
   * This must be called before write; otherwise the method is written with no attributes.
   */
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
