/*
 * Holds the parts of a parsed class file. Only name is set by the constructor, so every other
 * field stays zero or null until a reader fills it.
 */
package unnamed;

/**
 * A class file's parts, as a reader fills them.
 */
class ClassFile {
	final String name;
	int magic;
	short minorVersion;
	short majorVersion;
	ConstantPool constantPool;
	short accessFlags;
	int thisClassIndex;
	int superClassIndex;
	short interfaceCount;
	short[] interfaces;
	short fieldCount;
	FieldInfo[] fields;
	short methodCount;
	MethodInfoReader[] methods;
	AttributeTable attributes;
	String superName;

	ClassFile(String name) {
		this.name = name;
	}
}
