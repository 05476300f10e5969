package unnamed;

/**
 * A stack of type characters kept in a StringBuffer; the bottom of the stack
 * is marked by a '.' character. Byte, char, short and boolean types are
 * kept as I, and array types as L.
 */
class DescriptorBuilder implements Cloneable {

    private StringBuffer buffer = new StringBuffer();

    /**
     * clears the stack, including the marker character
     */
    void clear() {
        buffer.setLength(0);
    }

    DescriptorBuilder copy() {
        DescriptorBuilder copy = new DescriptorBuilder();
        copy.buffer = new StringBuffer(buffer.toString());
        return copy;
    }

    boolean equalsBuffer(DescriptorBuilder other) {
        return buffer.toString().equals(other.buffer.toString());
    }

    /**
     * pops any value without checking its type
     */
    char popDefault() {
        return pop('\0', 1);
    }

    /**
     * pops one value, checking that its type is correct
     */
    char popChecked(char value) {
        return pop(value, 1);
    }

    /**
     * pops and checks multiple values; returns the last value popped
     */
    char pop(char value, int times) {
        normalize:
        {
            switch (value) {
                case '[':
                    value = 'L';
                    break;
                case 'Z':
                case 'S':
                case 'B':
                case 'C':
                    value = 'I';
                    break;
                case 'L':
                case 'I':
                case 'F':
                case 'D':
                case 'J':
                    break;
                default:
                    break normalize;
            }
        }

        char top = '\0';
        while (times-- > 0) {
            top = peek();
            if (value != '\0')
                Check.check(top == value, descPrefix + value + descMessage + peek());
            buffer.setLength(buffer.length() - 1);
        }
        return top;
    }

    private static String descPrefix = "";

    private static String descMessage = "";

    static {
        descPrefix = decode(descPrefix);
        descMessage = decode(descMessage);
    }

    /**
     * pushes, unpacking any array or boolean type
     */
    void push(char value) {
        this.pushN(value, 1);
    }

    /**
     * pushes many, unpacking any array or boolean type
     */
    void pushN(char value, int times) {
        if (buffer.length() == 0)
            buffer.append('.');
        switch (value) {
            case '[':
                value = 'L';
                break;
            case 'Z':
            case 'S':
            case 'B':
            case 'C':
                value = 'I';
                break;
        }
        while (times-- > 0)
            buffer.append(value);
    }

    /**
     * returns the top value, or the '.' marker if nothing was pushed on it
     */
    char peek() {
        return buffer.charAt(buffer.length() - 1);
    }

    /**
     * dumps the stack in some human-readable format
     */
    public String toString() {
        return buffer.toString();
    }

    boolean notEmpty() {
        return buffer.length() > 0;
    }

    private static String decode(String codedString) {
        int slen = codedString.length();
        char[] value = new char[slen];
        for (int x = 0; x < slen; x++)
            value[x] = (char) (codedString.charAt(x)^0xfffff55d);
        return new String(value);
    }

}
