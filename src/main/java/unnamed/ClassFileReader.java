/*
 * Parses a class file from a stream in the order the class-file format lays it out: magic number,
 * versions, constant pool, access flags, this and super indexes, interfaces, fields, methods and
 * attributes. Each section's reader consumes its bytes from the same DataInputStream, so the order
 * of the reads must not change.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class ClassFileReader extends ClassFile {
    private static String errorPrefix = "";

    static {
        errorPrefix = xorDecode(errorPrefix);
    }

    ClassFileReader(String name, InputStream input) throws IOException {
        super(name);
        DataInputStream in = new DataInputStream(input);
        this.magic = in.readInt();
        // Check.check receives whether the first four bytes equal the class-file magic number,
        // with a message that ends in the given name.
        Check.check(this.magic == 0xCAFEBABE, errorPrefix + name);
        this.minorVersion = in.readShort();
        this.majorVersion = in.readShort();
        this.constantPool = new ConstantPool(in);
        this.accessFlags = in.readShort();
        // Constant-pool indexes are unsigned 16-bit values, so readUnsignedShort keeps values
        // above 32767 positive.
        this.thisClassIndex = in.readUnsignedShort();
        this.superClassIndex = in.readUnsignedShort();
        this.interfaceCount = in.readShort();
        this.interfaces = new short[this.interfaceCount];

        for(int i = 0; i < this.interfaceCount; ++i) {
            this.interfaces[i] = in.readShort();
        }

        this.fieldCount = in.readShort();
        this.fields = new FieldInfo[this.fieldCount];

        for(int i = 0; i < this.fieldCount; ++i) {
            this.fields[i] = new FieldInfo(this.constantPool, in);
        }

        this.methodCount = in.readShort();
        this.methods = new MethodInfoReader[this.methodCount];

        for(int i = 0; i < this.methodCount; ++i) {
            this.methods[i] = new MethodInfoReader(this, this.constantPool, in);
        }

        this.attributes = new AttributeTable(this.constantPool, in);
        // Index zero means there is no superclass, and superName is then left unset.
        if (this.superClassIndex > 0) {
            this.superName = InternedString.intern(((ClassConstant)this.constantPool.entries[this.superClassIndex]).name);
        }

    }

    /**
     * XORs each character with a fixed key; the cast to char keeps only the low 16 bits of the
     * result.
     */
    private static String xorDecode(String encoded) {
        int length = encoded.length();
        char[] chars = new char[length];

        for(int i = 0; i < length; ++i) {
            int value = encoded.charAt(i) ^ 68654;
            chars[i] = (char)value;
        }

        return new String(chars);
    }
}
