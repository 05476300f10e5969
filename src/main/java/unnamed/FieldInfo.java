package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * A field read from a class file.
 */
public class FieldInfo {
	/** A flag word containing the access flags. */
	int accessFlags = 0;
	/** An index in the ConstantPool. The corresponding constant is the Field's name. */
	private int nameIndex = 0;
	/** An index in the ConstantPool of the descriptor. */
	private int descriptorIndex = 0;
	/** A table of attributes */
	AttributeTable attributes = null;

	/** A cache of the name. */
	String name = null;

	/** A cache of the descriptor. */
	String descriptor = null;

	/** Creates an empty field. */
	FieldInfo() {
		this.synthetic = false;
	}

	/** Read a field and resolve its name and descriptor. */
	FieldInfo(ConstantPool cpool, DataInput in) throws IOException {
		this.accessFlags = in.readShort();
		this.nameIndex = in.readShort();
		this.descriptorIndex = in.readShort();
		this.attributes = new AttributeTable(cpool, in);

		// Set our cached fields
		this.name = cpool.utf8At(this.nameIndex);
		this.descriptor = cpool.utf8At(this.descriptorIndex);
		this.synthetic = false;
	}

	/** 
	 * The name of the field.
	 */
	public String getName() {
		return this.name;
	}

	/** 
	 * The descriptor of the field.
	 */
	public String getDescriptor() {
		return this.descriptor;
	}

	/**
	 * The flag word characterizing this field.
	 */
	public int getAccessFlags() {
		return this.accessFlags;
	}

	/**
	 * Returns the attribute table.
	 */
	public AttributeTable getAttributes() {
		return this.attributes;
	}

	boolean synthetic;

	int unusedIndex;
}
