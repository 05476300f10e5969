/*
 * Base of the entries read from a constant pool. It holds only the tag that selected the entry's
 * kind.
 */
package unnamed;

/**
 * An entry of a constant pool read from a class file, with its tag.
 */
class Item {
	final int tag;

	Item(int tag) {
		this.tag = tag;
	}
}
