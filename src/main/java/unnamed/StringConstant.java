package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * An item in a constant pool, representing a string.
 */
public class StringConstant extends Item implements Constant
{
	/** Index of the string. */
	private int stringIndex;
	/** The link to the string. */
	String value;

	/** Read the string index from the input. */
	StringConstant(DataInput in) throws IOException
	{
		super(8);
		stringIndex = in.readUnsignedShort();
	}

	void link(ConstantPool pool)
	{
		value = pool.utf8At(stringIndex);
	}

	public String getValue()
	{
		return value;
	}
}
