package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * An item in a constant pool, representing a float.
 */
public class FloatConstant extends Item implements Constant
{
	/** The value of the float. */
	float value;

	/** Read the value from the input. */
	FloatConstant(DataInput in) throws IOException
	{
		super(4);
		value = in.readFloat();
	}

	public float getValue()
	{
		return value;
	}
}
