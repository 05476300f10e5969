package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * A table mapping names to attributes.
 */
public class AttributeTable {
	/** The contents of the attribute table. */
	private Attribute[] attributes;

	/** Read an attribute table and resolve names. */
	AttributeTable(ConstantPool cpool, DataInput in) throws IOException {
		// Create enough slots for all the elements, and then parse each element
		short attrCount;

		attrCount = in.readShort();
		attributes = new Attribute[attrCount];

		for(int i = 0; i < attrCount; i++) {
			// An attribute has an index in the constant pool
			// and a length in bytes.
			short index;
			int length;
			String name;

			// Read the Attribute without its name
			index = in.readShort();
			length = in.readInt();

			// Look up the name in the constant table
			name = cpool.utf8At(index);

			// If the name is one of the known forms, create an explicit
			// object, otherwise make a generic one.
			if(name.equals(indexedAttributeName))
				attributes[i] = new IndexedAttribute(name, cpool, in);
			else if(name.equals(constantValueAttributeName))
				attributes[i] = new ConstantValueAttribute(name, in);
			else if(name.equals(arrayAttributeName))
				attributes[i] = new ArrayAttribute(name, cpool, in);
			else if(name.equals(shortArrayAttributeName))
				attributes[i] = new ShortArrayAttribute(name, in);
			else if(name.equals(skippedAttributeName))
				attributes[i] = new SkippedAttribute(name, length, in);
			else if(name.equals(otherSkippedAttributeName))
				attributes[i] = new SkippedAttribute(name, length, in);
			else
				attributes[i] = new SkippedAttribute(name, length, in);
		}
	}

	/** Retrieve an attribute by name. */
	public Attribute getAttribute(String name) {
		for(int i = 0; i < attributes.length; i++) {
			if(name.equals(attributes[i].name))
				return attributes[i];
		}

		// Not found.
		return null;
	}

	/** Decodes an XOR-obfuscated string. */
	private static String decode(String encodedString) {
		int i;
		int maxIndex = encodedString.length();
		char[] dbuffer = new char[maxIndex];

		for(i = 0; i < maxIndex; ++i)
			dbuffer[i] = (char)(encodedString.charAt(i) ^ (char)0x1146d);

		return new String(dbuffer);
	}

	/** Attribute names recognised by the constructor. */
	static private String indexedAttributeName = "";
	static private String constantValueAttributeName = "";
	static private String arrayAttributeName = "";
	static private String shortArrayAttributeName = "";
	static private String skippedAttributeName = "";
	static private String otherSkippedAttributeName = "";

	static {
		indexedAttributeName = decode(indexedAttributeName);
		constantValueAttributeName = decode(constantValueAttributeName);
		arrayAttributeName = decode(arrayAttributeName);
		shortArrayAttributeName = decode(shortArrayAttributeName);
		skippedAttributeName = decode(skippedAttributeName);
		otherSkippedAttributeName = decode(otherSkippedAttributeName);
	}
}
