package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * An attribute holding a constant pool index.
 */
public class ConstantValueAttribute extends Attribute
{
	/** Index of the constant. */
	int index;

	/** Read the attribute. */
	ConstantValueAttribute(String name, DataInput in) throws IOException
	{
		super(name);
		index = in.readUnsignedShort();
	}

	public int getIndex()
	{
		return index;
	}
}
