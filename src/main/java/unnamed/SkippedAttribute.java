package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * reads past an attribute whose contents are not kept
 */
class SkippedAttribute extends Attribute {

    SkippedAttribute(String name, int size, DataInput stream) throws IOException {
        super(name);
        stream.skipBytes(size);
    }

}
