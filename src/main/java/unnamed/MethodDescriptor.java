/*
 * Parses a JVM method descriptor into a list of parameter types, the return type and the number of
 * argument slots. The constructor walks the text once, one type per pass; the getters only read
 * the results. For example, "(IJLjava/lang/String;[[D)V" gives four params "I", "J",
 * "Ljava/lang/String", "[[D", argSize 5 and return type "V".
 */
package unnamed;

import java.util.Vector;

class MethodDescriptor {

    private Vector params = new Vector();
    private String returnType;
    /**
     * Slots taken by the parameters: 2 for J and D, 1 for every other type; no receiver slot is
     * counted.
     */
    private int argSize;

    MethodDescriptor(String signature) {
        StringBuffer temp;
        int where = 0;
        where++; // skip the opening parenthesis
        argSize = 0;
        // If there is no ')', charAt eventually throws StringIndexOutOfBoundsException.
        while (signature.charAt(where) != ')') {
            switch (signature.charAt(where)) {
                case 'Z':
                case 'B':
                case 'F':
                case 'I':
                case 'S':
                case 'C':
                    params.addElement(new Character(signature.charAt(where)));
                    argSize += 1;
                    where++;
                    break;
                // long and double each take two slots.
                case 'J':
                case 'D':
                    params.addElement(new Character(signature.charAt(where)));
                    argSize += 2;
                    where++;
                    break;
                // Copies from 'L' up to but not including ';', then steps past the ';', so
                // "Ljava/lang/String;" is stored as "Ljava/lang/String".
                case 'L':
                    argSize += 1;
                    temp = new StringBuffer();
                    for ( ; ; ) {
                        temp.append(signature.charAt(where++));
                        if (signature.charAt(where) == ';')
                            break;
                    }
                    where++;
                    params.addElement(temp);
                    break;
                // All leading '[' are kept, then one primitive letter or an L-type without its
                // ';'. For example, "[I" stays "[I" and "[Ljava/lang/Object;" becomes
                // "[Ljava/lang/Object". Arrays take one slot.
                case '[':
                    argSize += 1;
                    temp = new StringBuffer();
                    while (signature.charAt(where) == '[')
                        temp.append(signature.charAt(where++));
                    if (signature.charAt(where) == 'L') {
                        for ( ; ; ) {
                            temp.append(signature.charAt(where++));
                            if (signature.charAt(where) == ';')
                                break;
                        }
                    } else
                        temp.append(signature.charAt(where));
                    where++;
                    params.addElement(temp);
                    break;
                // Any other character, 'V' included, throws AssertFailure through Check.fail.
                default:
                    Check.fail(prefix + signature);
            }
        }
        where++;
        // Everything after ')' is kept as written, so an object return type keeps its ';'.
        returnType = signature.substring(where);
    }

    /**
     * Elements are either Character or StringBuffer, and toString gives the type text in both
     * cases.
     */
    String getParam(int where) {
        return params.elementAt(where).toString();
    }

    int getParamCount() {
        return params.size();
    }

    String getReturnType() {
        return returnType;
    }

    int getArgSize() {
        return argSize;
    }

    private static String prefix = "";

    static {
        prefix = decode(prefix);
    }

    private static String decode(String codedString) {
        int slen = codedString.length();
        char[] value = new char[slen];
        for (int x = 0; x < slen; x++)
            value[x] = (char) (codedString.charAt(x)^83069);
        return new String(value);
    }

}
