/*
 * Reads a method with the same parsing as a field through the superclass constructor, and also
 * keeps the class file it belongs to.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * A method read from a class file; it has a field's layout.
 */
class MethodInfoReader extends FieldInfo {
	final ClassFile owner;

	MethodInfoReader(ClassFile owner, ConstantPool cpool, DataInput in) throws IOException {
		// The superclass consumes the method's bytes from in, so the stream is left at the next
		// member.
		super(cpool, in);
		this.owner = owner;
	}
}
