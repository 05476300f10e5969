/*
 * ProtocolException subtype whose no-argument constructor uses a class-wide default message,
 * prepared once in the static initializer; the other constructor passes its message through
 * unchanged.
 */
package unnamed;

class DefaultLoadException extends ProtocolException {

    private static String defaultMessage = "";

    static {
        defaultMessage = decode(defaultMessage);
    }

    public DefaultLoadException() {
        super(defaultMessage);
    }

    public DefaultLoadException(String message) {
        super(message);
    }

    private static String decode(String codedString) {
        int slen = codedString.length();
        char[] value = new char[slen];
        for (int x = 0; x < slen; x++)
            value[x] = (char) (codedString.charAt(x)^0xfffee817);
        return new String(value);
    }

}
