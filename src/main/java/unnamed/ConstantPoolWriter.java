/*
 * Builds a class file constant pool in memory. Each entry's bytes are appended to a growing
 * buffer, and indexes are handed out from a counter that starts at 1. Utf8, String, Class, field
 * reference and method reference entries are remembered in Hashtables, so asking again for the
 * same one returns the first index without writing anything. The other kinds append a fresh entry
 * on every call. Composite entries add the entries they point to first, and write emits the count
 * and then the buffer, so all adds must come before it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A pool of constants.
 */
class ConstantPoolWriter {

  /**
   * The starting size of data; ensureCapacity doubles it as often as needed.
   */
  private static final int BUFFER_SIZE = 256;

    /**
     * Tags for entries of the constant pool.
     */
    private static final byte TAG_CLASS              =  7,
                              TAG_FIELD_REF          =  9,
                              TAG_METHOD_REF         = 10,
                              TAG_INTERFACE_METHOD_REF = 11,
                              TAG_STRING             =  8,
                              TAG_INTEGER            =  3,
                              TAG_FLOAT              =  4,
                              TAG_LONG               =  5,
                              TAG_DOUBLE             =  6,
                              TAG_NAME_AND_TYPE      = 12,
                              TAG_UTF8               =  1;

    /**
     * A map from Utf8 strings to pool entries. Each entry holds
     * the Utf8 entry number and the number of the String entry
     * for it (-1 if there is none yet).
     */
    private Hashtable utf8Entries       = new Hashtable();

    /**
     * A map from field reference keys to field reference numbers.
     * A field reference key is a string containing the class,
     * the name, and the type of the field, joined by a separator.
     */
    private Hashtable fieldRefEntries   = new Hashtable();

    /**
     * A map from method reference keys to method reference numbers.
     * A method reference key is a string containing the class,
     * the name, and the type of the method, joined by a separator.
     */
    private Hashtable methodRefEntries  = new Hashtable();

    /**
     * A map from class names to Class entry numbers.
     */
    private Hashtable classEntries      = new Hashtable();

    /**
     * The number of bytes written so far in the buffer.
     */
    private int size;

    /**
     * The next entry number.
     */
    private int nextIndex = 1;

    /**
     * The content of the constant pool
     */
    private byte[] data = new byte[BUFFER_SIZE];

    /**
     * Joins the class, name and type parts of field and method reference keys. It is set once,
     * when the class loads, by passing it through decodeString.
     */
    private static String keySeparator = "";
    static {
      keySeparator = decodeString(keySeparator);
    }


    /**
     * Creates a new constant pool.
     */
    ConstantPoolWriter() {
      // A new pool has written no bytes, and nextIndex already starts at 1 because index 0 is
      // never used.
      size = 0;
    }


    /**
     * Write this constant pool to the classfile.
     */
    void write(DataOutputStream dataOutputStream) throws IOException {
      // nextIndex is one past the last index given out, which is the value the count field needs:
      // after one addInteger it is 2, and after one addLong it is 3.
      dataOutputStream.writeShort((short)nextIndex);
      // Only the filled part of the buffer is written, not its spare capacity.
      dataOutputStream.write(data, 0, size);
    }


    /**
     * Add a constant pool entry.
     * @param value the value of the entry.
     * @return the constant pool index of the entry.
     */
    short addInteger(int value) {
        // Five bytes are reserved: one for the tag and four for the value.
        ensureCapacity(5);
        data[size++] = TAG_INTEGER;
        // The value is stored high byte first: 0x01020304 becomes the bytes 01 02 03 04.
        data[size++] = (byte)(value >> 24);
        data[size++] = (byte)(value >> 16);
        data[size++] = (byte)(value >> 8);
        data[size++] = (byte)(value);
        // Integer entries are not remembered, so the same value added twice gets two indexes.
        return (short)nextIndex++;
    }


    /**
     * Add a constant pool entry.
     * @param value the value of the entry.
     * @return the constant pool index of the entry.
     */
    short addLong(long value) {
        // Nine bytes are reserved: one for the tag and eight for the value, stored high byte
        // first.
        ensureCapacity(9);
        data[size++] = TAG_LONG;
        data[size++] = (byte)(value >> 56);
        data[size++] = (byte)(value >> 48);
        data[size++] = (byte)(value >> 40);
        data[size++] = (byte)(value >> 32);
        data[size++] = (byte)(value >> 24);
        data[size++] = (byte)(value >> 16);
        data[size++] = (byte)(value >> 8);
        data[size++] = (byte)(value);
        short shortIndex = (short)nextIndex;
        // A long takes two indexes, so if this entry gets index 5, the next entry gets 7.
        nextIndex += 2;
        return shortIndex;
    }


    /**
     * Add a constant pool entry.
     * @param value the value of the entry.
     * @return the constant pool index of the entry.
     */
    short addFloat(float value) {
        ensureCapacity(5);
        data[size++] = TAG_FLOAT;
        // The float is stored as its raw IEEE 754 bits, high byte first, like an integer.
        int intValue = Float.floatToIntBits(value);
        data[size++] = (byte)(intValue >> 24);
        data[size++] = (byte)(intValue >> 16);
        data[size++] = (byte)(intValue >> 8);
        data[size++] = (byte)(intValue);
        return (short) nextIndex++;
    }


    /**
     * Add a constant pool entry.
     * @param value the value of the entry.
     * @return the constant pool index of the entry.
     */
    short addDouble(double value) {
        ensureCapacity(9);
        data[size++] = TAG_DOUBLE;
        // The double is stored as its raw 64-bit pattern, high byte first, like a long.
        long longValue = Double.doubleToLongBits(value);
        data[size++] = (byte)(longValue >> 56);
        data[size++] = (byte)(longValue >> 48);
        data[size++] = (byte)(longValue >> 40);
        data[size++] = (byte)(longValue >> 32);
        data[size++] = (byte)(longValue >> 24);
        data[size++] = (byte)(longValue >> 16);
        data[size++] = (byte)(longValue >> 8);
        data[size++] = (byte)(longValue);
        short index = (short)nextIndex;
        // Doubles occupy two entries in the constant pool
        nextIndex += 2;
        return index;
    }


    /**
     * Adds a constant pool entry.
     * @param str the value of the entry.
     * @return the constant pool index of the entry.
     */
    short addString(String str) {
        // A String entry hangs off the PoolEntry of its Utf8 text, so both kinds share one map
        // keyed by the text.
        PoolEntry poolEntry = (PoolEntry)utf8Entries.get(str);
        if (poolEntry == null) {
            // addUtf8 puts the new PoolEntry in utf8Entries before it returns, which is why the
            // second lookup finds it.
            addUtf8(str);
            // poolEntry should exist now...
            poolEntry = (PoolEntry)utf8Entries.get(str);
        }
        // No String entry exists yet for this Utf8 name
        if (poolEntry.index == -1) {
            // The String entry's number is stored on the PoolEntry, so later calls with the same
            // text return it at once without writing a second entry.
            poolEntry.index = (short)nextIndex++;
            ensureCapacity(3);
            data[size++] = TAG_STRING;
            // The bytes refer to the Utf8 entry's index, high byte first.
            data[size++] = (byte) (poolEntry.nameIndex >> 8);
            data[size++] = (byte) (poolEntry.nameIndex);
        }
        return poolEntry.index;
    }


    /**
     * Adds a Utf8 constant pool entry.
     * @param str the value of the entry.
     * @return the constant pool index of the entry.
     */
    short addUtf8(String str) {
        PoolEntry poolEntry = (PoolEntry)utf8Entries.get(str);
        if (poolEntry == null) {
            // Utf8 entry does not exist.
            // Create a new entry:
            poolEntry = new PoolEntry((short)nextIndex++, (short)-1);
            // The entry is registered before its bytes are written; if writeUTF throws, the map
            // already holds an index that has no bytes.
            utf8Entries.put(str, poolEntry);

            try {
                ByteArrayOutputStream binary = new ByteArrayOutputStream();
                // writeUTF writes a two-byte length and then modified UTF-8, which is exactly the
                // body of a Utf8 entry. It throws UTFDataFormatException when the encoded form
                // exceeds 65535 bytes, which the catch turns into a RuntimeException.
                new DataOutputStream(binary).writeUTF(str);
                byte[] array = binary.toByteArray();
                // One extra byte is reserved for the tag in front of the encoded string.
                ensureCapacity(1 + array.length);
                data[size++] = TAG_UTF8;
                System.arraycopy(array, 0, data, size, array.length);
                size += array.length;
            } catch (IOException exception) {
                // String is too long
                throw new RuntimeException(exception.toString());
            }
        }
        return poolEntry.nameIndex;
    }


    /**
     * Add a constant pool entry.
     * @param nameIndex the index of the name of the entry.
     * @param typeIndex the index of the name type.
     * @return the constant pool index of the entry.
     */
    short addNameAndType(short nameIndex, short typeIndex) {
        // NameAndType entries are not remembered; field and method references avoid duplicates
        // only because they check their own maps before calling this.
        ensureCapacity(5);
        data[size++] = TAG_NAME_AND_TYPE;
        data[size++] = (byte)(nameIndex >> 8);
        data[size++] = (byte)(nameIndex);
        data[size++] = (byte)(typeIndex >> 8);
        data[size++] = (byte)(typeIndex);
        return (short)nextIndex++;
    }


    /**
     * Add a constant pool entry. This method registers the
     * name of the class to the pool.
     * @param nameIndex the index of the name of the class.
     * @return the constant pool index of the entry.
     */
    short addClass(short nameIndex) {
        // Class entries are keyed by the Utf8 index rather than by the name. Since addUtf8 returns
        // the same index for the same text, one name always maps to one Class entry.
        Short nameObject = new Short(nameIndex);
        Short shortObject = (Short)classEntries.get(nameObject);
        if (shortObject == null) {
            ensureCapacity(3);
            data[size++] = TAG_CLASS;
            data[size++] = (byte)(nameIndex >> 8);
            data[size++] = (byte)(nameIndex);
            shortObject = new Short((short)nextIndex++);
            classEntries.put(nameObject, shortObject);
        }
        return shortObject.shortValue();
    }


    /**
     * Add a constant pool entry. This method registers
     * the name of a class to the pool.
     * @param name name of the class.
     * @return the constant pool index of the entry.
     */
    short addClassByName(String name) {
        // The name passes through ClassWriter.toInternalName before it becomes the Utf8 text of
        // the Class entry.
        return addClass(addUtf8(ClassWriter.toInternalName(name)));
    }


    /**
     * Adds a constant pool entry.
     * It registers the name of the class and field to the pool
     * @param className the binary name of the owner class of the field.
     * @param fieldName the name of the field.
     * @param typeName the binary name of the type of the field.
     * @return the constant pool index of the entry.
     */
    short addFieldRef(String className, String fieldName, String typeName) {
        // The key joins the owner, name and type, so two fields that differ only in type get
        // separate entries.
        String fieldRefKey = className + keySeparator + fieldName + keySeparator + typeName;
        Short shortObject = (Short)fieldRefEntries.get(fieldRefKey);
        if (shortObject == null) {
            // The name and type Utf8 entries, the NameAndType entry and the Class entry are all
            // added before the reference itself. The reference's index is therefore higher than
            // every index it points to.
            short nameTypeIndex = addNameAndType(addUtf8(fieldName),
                                                 addUtf8(typeName));
            short classIndex = addClassByName(className);
            ensureCapacity(5);
            data[size++] = TAG_FIELD_REF;
            data[size++] = (byte)(classIndex >> 8);
            data[size++] = (byte)(classIndex);
            data[size++] = (byte)(nameTypeIndex >> 8);
            data[size++] = (byte)(nameTypeIndex);
            // The number is taken only after the pieces are written, matching the order of the
            // bytes in the buffer.
            shortObject = new Short((short)nextIndex++);
            fieldRefEntries.put(fieldRefKey, shortObject);
        }
        return shortObject.shortValue();
    }


    /**
     * Adds a constant pool entry.
     * It registers the name of the class and the name
     * of the method to the pool
     * @param className the binary name of the owner class of the method.
     * @param methodName the name of the method.
     * @param methodType the binary name of the type of the method.
     * @return the constant pool index of the entry.
     */
    short addMethodRef(String className, String methodName, String methodType) {
        // The key is built the same way as for field references but kept in its own map, so a
        // field and a method with the same parts do not collide.
        String methodRefKey = className + keySeparator +
              methodName + keySeparator + methodType;
        Short shortObject = (Short)methodRefEntries.get(methodRefKey);
        if (shortObject == null) {
            short nameTypeIndex = addNameAndType(addUtf8(methodName),
                                                 addUtf8(methodType));
            short classIndex = addClassByName(className);
            ensureCapacity(5);
            data[size++] = TAG_METHOD_REF;
            data[size++] = (byte)(classIndex >> 8);
            data[size++] = (byte)(classIndex);
            data[size++] = (byte)(nameTypeIndex >> 8);
            data[size++] = (byte)(nameTypeIndex);
            shortObject = new Short((short)nextIndex++);
            methodRefEntries.put(methodRefKey, shortObject);
        }
        return shortObject.shortValue();
    }


    /**
     * Add a constant pool entry.
     * It registers the name of the class and the name
     * of the method to the pool.
     * @param ownerName the binary name of the class that contains the method.
     * @param methodName the name of the method.
     * @param methodType the binary name of the type of the method.
     */
    short addInterfaceMethodRef(String ownerName, String methodName, String methodType) {
        // This method keeps no map: every call appends a new NameAndType entry and a new
        // reference, although the Utf8 and Class entries are reused.
        short nameTypeIndex = addNameAndType(addUtf8(methodName),
                                             addUtf8(methodType));
        short classIndex = addClassByName(ownerName);

        ensureCapacity(5);
        data[size++] = TAG_INTERFACE_METHOD_REF;
        data[size++] = (byte)(classIndex >> 8);
        data[size++] = (byte)(classIndex);
        data[size++] = (byte)(nameTypeIndex >> 8);
        data[size++] = (byte)(nameTypeIndex);
        return (short)nextIndex++;
    }


    /**
     * Ensures that the output buffer has a given capacity.
     * @param capacity the number of bytes that the buffer
     *                 must be able to output until next extension.
     */
    void ensureCapacity(int capacity) {
        // The loop doubles the buffer until the request fits with at least one byte to spare. With
        // size 250 in a 256-byte buffer, asking for 9 grows it to 512.
        while (size + capacity >= data.length) {
            byte array[] = data;
            data = new byte[data.length * 2];
            // Only the bytes written so far are copied into the larger buffer.
            System.arraycopy(array, 0, data, 0, size);
        }
    }

    /**
     * XORs every character with a fixed mask and keeps the low 16 bits through the char cast, so
     * the result has the same length as the input.
     */
    private static String decodeString(String str) {
      int length = str.length();
      char buffer[] = new char[length];

      for (int i=0; i<length; i++) {
        char ch = str.charAt(i);
        buffer[i] = (char)(ch ^ 0xffffc760);
      }

      return new String(buffer);
    }
}
