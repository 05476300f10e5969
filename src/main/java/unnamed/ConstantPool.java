/*
 * Parses a class file constant pool in two passes. The first pass builds an entry for every index
 * from its tag. The second pass links Class and String entries to the text they refer to. Lookups
 * then go by index, and getString gives a uniform text view of the three textual kinds.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * The constant pool of a class file, read and linked.
 */
class ConstantPool {
	/** The number of bytes that follow each tag kept as a plain Item; 0 for the others. */
	private static final int[] ITEM_SIZES = {0, 0, 0, 0, 0, 8, 8, 0, 0, 4, 4, 4, 4, 0, 0, 3, 2, 4, 4, 2, 2};

	/** The entries by index; slot 0 and the slot after a long or a double stay empty. */
	Item[] entries;

	/** Read the count and every entry, then link the classes and strings to their names. */
	ConstantPool(DataInput in) throws IOException {
		// The count is one more than the highest index, because slot 0 is never filled.
		int count = in.readUnsignedShort();
		entries = new Item[count];
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			case 1:
				entries[i] = new UtfConstant(in);
				break;
			case 2:
				entries[i] = new CharArrayConstant(in);
				break;
			case 3:
				entries[i] = new IntegerConstant(in);
				break;
			case 4:
				entries[i] = new FloatConstant(in);
				break;
			case 7:
				entries[i] = new ClassConstant(in);
				break;
			case 8:
				entries[i] = new StringConstant(in);
				break;
			default:
				// The condition passed to Check.check holds only for tags that have a positive
				// size in ITEM_SIZES; tags handled by the cases above never reach it.
				Check.check(tag < ITEM_SIZES.length && ITEM_SIZES[tag] > 0, "constant pool tag " + tag);
				entries[i] = new Item(tag);
				// Entries of these kinds keep only their tag; their body bytes are skipped unread.
				in.skipBytes(ITEM_SIZES[tag]);
				// a long or a double takes two slots
				if (tag == 5 || tag == 6)
					i++;
			}
		}
		// Linking waits until every entry exists, because a Class or String entry may refer to a
		// Utf8 entry at a higher index.
		for (int i = 1; i < count; i++) {
			if (entries[i] instanceof ClassConstant)
				((ClassConstant) entries[i]).link(this);
			else if (entries[i] instanceof StringConstant)
				((StringConstant) entries[i]).link(this);
		}
	}

	/** The text of a Utf8 entry. */
	String utf8At(int index) {
		// The cast throws ClassCastException if the entry is not a Utf8 entry, and indexing an
		// empty slot gives a null that fails on the field read.
		return ((UtfConstant) entries[index]).value;
	}

	/** The text that a Utf8, String or Class entry holds; null for the others. */
	String getString(int index) {
		Item item = entries[index];
		if (item instanceof UtfConstant)
			return ((UtfConstant) item).value;
		if (item instanceof StringConstant)
			return ((StringConstant) item).value;
		if (item instanceof ClassConstant)
			return ((ClassConstant) item).name;
		return null;
	}
}
