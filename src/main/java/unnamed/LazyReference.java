/*
 * Supplier that looks its key up in the owning ExpressionParser's variables on every get call, so
 * it returns the value current at that call rather than at construction. A missing (null) value is
 * reported on standard error with the key and is still returned as null. toString wraps the key in
 * a fixed prefix and suffix.
 */
package unnamed;

class LazyReference implements Supplier {
    private final String key;
    final ExpressionParser owner;
    public Object get() {
        Object value = owner.variables.get(key);
        if (value == null)
            System.err.println(missingPrefix + key);
        return value;
    }

    private static String missingPrefix = "";

    static {
        missingPrefix = decode(missingPrefix);
    }

    private static String stringPrefix = "";

    private static String stringSuffix = "";

    static {
        stringPrefix = decode(stringPrefix);
        stringSuffix = decode(stringSuffix);
    }

    public String toString() {
        return stringPrefix + key + stringSuffix;
    }

    LazyReference(ExpressionParser owner, String key) {
        super();
        this.key = key;
        this.owner = owner;
    }

    private static String decode(String codedString) {
        int slen = codedString.length();
        char[] value = new char[slen];
        for (int x = 0; x < slen; x++)
            value[x] = (char) (codedString.charAt(x)^10849);
        return new String(value);
    }

}
