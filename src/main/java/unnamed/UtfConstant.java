/*
 * Constant-pool item whose value is one modified-UTF-8 string read with DataInput.readUTF.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

class UtfConstant extends Item implements Constant {

    String value;

    UtfConstant(DataInput in) throws IOException {
        super(1);
        this.value = in.readUTF();
    }

}
