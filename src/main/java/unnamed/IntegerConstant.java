package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * An item in a constant pool, representing an integer.
 */
public class IntegerConstant extends Item implements Constant
{
	/** The value of the integer. */
	int value;

	/** Read the value. */
	IntegerConstant(DataInput in) throws IOException
	{
		super(3);
		value = in.readInt();
	}

	public int getValue()
	{
		return value;
	}
}
