package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * An item in a constant pool, representing a class reference.
 */
public class ClassConstant extends Item implements Constant
{
	/** Index of the class name in the constant pool. */
	private int nameIndex;
	/** The class name. It is cached by 'link'. */
	String name;

	/** Constructor: simply record what the constant is, and read it in. */
	ClassConstant(DataInput in) throws IOException
	{
		super(7);
		nameIndex = in.readUnsignedShort();
	}

	/** Resolve the name from the constant pool. */
	void link(ConstantPool pool)
	{
		name = pool.utf8At(nameIndex);
	}

	public String getName()
	{
		return name;
	}
}
