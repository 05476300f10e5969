/*
 * Stores three operand words and a width. Each resolveOperand method turns one word into a short:
 * when the word's top bit is clear it is used directly, and when set, the remaining bits index a
 * Label array and that label's position is taken. A result of -1, which a Label reports before
 * setPosition, throws, so resolution must come after every referenced label has a position.
 */
package unnamed;

/** Holds up to three operands, each either a direct value or a
label reference that is resolved later, together with a width. */
class OperandRef
{
    private int operand1;
    private int operand2;
    private int operand3;
    private short width;

    private static String operand1Error = "";
    private static String operand2Error = "";
    private static String operand3Error = "";
    static {
        operand1Error = decode(operand1Error);
        operand2Error = decode(operand2Error);
        operand3Error = decode(operand3Error);
    }


    //======================================================================

    OperandRef(int operand1, int operand2, int operand3, short width)
    {
        this.operand1 = operand1;
        this.operand2 = operand2;
        this.operand3 = operand3;
        this.width = width;
    }

    short resolveOperand1(Label labels[])
    {
        // Example: 0x80000003 clears to index 3 and yields labels[3].getPosition(), while 42 has
        // its top bit clear and yields 42. A direct word is narrowed by the cast, so 0xFFFF
        // becomes -1 and throws as well.
        short ref1 = ((operand1 & Integer.MIN_VALUE) == 0)
            ? (short) operand1
            : labels[operand1 & ~Integer.MIN_VALUE].getPosition();
        if (ref1 == -1)
            throw new RuntimeException(operand1Error);
        return ref1;
    }

    short resolveOperand2(Label labels[])
    {
        short ref2 = ((operand2 & Integer.MIN_VALUE) == 0)
            ? (short) operand2
            : labels[operand2 & ~Integer.MIN_VALUE].getPosition();
        if (ref2 == -1)
            throw new RuntimeException(operand2Error);
        return ref2;
    }

    short resolveOperand3(Label labels[])
    {
        short ref3 = ((operand3 & Integer.MIN_VALUE) == 0)
            ? (short) operand3
            : labels[operand3 & ~Integer.MIN_VALUE].getPosition();
        if (ref3 == -1)
            throw new RuntimeException(operand3Error);
        return ref3;
    }

    short getWidth()
    {
        return width;
    }

    private static String decode(String code) {
        int n = code.length();
        char[] c = new char[n];
        for (int i = 0; i < n; i++)
            c[i] = (char) (code.charAt(i) ^ 0xd214);
        return new String(c);
    }
}
