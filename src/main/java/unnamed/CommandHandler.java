/*
 * Base handler whose methods are mostly pass-through defaults: names and arguments come back
 * unchanged, and the lifecycle hooks do nothing. Its one real case, handle, recognizes a single
 * owner and name pair, both held in decoded static strings, and emits code that pushes a class
 * name and calls a static method.
 */
package unnamed;

import java.util.Vector;

public class CommandHandler {
    private static String commandName = "";
    private static String subcommandName = "";
    private static String argName = "";
    private static String optionName = "";

    static {
        commandName = xorDecode(commandName);
        subcommandName = xorDecode(subcommandName);
        argName = xorDecode(argName);
        optionName = xorDecode(optionName);
    }

    public String expandName(Activatable target, String name) throws ParseException {
        return name;
    }

    public String rewrite(Activatable target, String owner, String name, String descriptor) {
        return name;
    }

    public String rewriteArg(Activatable target, String owner, String value) {
        return value;
    }

    /**
     * Uses the same owner and name test as handle.
     */
    public boolean matches(String owner, String name) {
        return owner.equals(commandName) && name.equals(subcommandName);
    }

    public int runCommand(String owner, String name, ClassWriter writer, Vector args) {
        return 0;
    }

    /**
     * For the matching pair, the first argument goes from dotted to slash form (a.b.C becomes
     * a/b/C) and is passed through expandName. It is then pushed as a string constant and followed
     * by an invokestatic call. Any other pair emits nothing. When the pair matches, args must hold
     * a String at index 0.
     */
    public void handle(Activatable target, String owner, String name, ClassWriter writer, Vector args) throws ParseException {
        if (owner.equals(commandName) && name.equals(subcommandName)) {
            String className = (String) args.get(0);
            className = expandName(target, className.replace('.', '/'));
            writer.emitPushString(className);
            writer.emitMethodOp((byte) 0xb8, commandName, subcommandName, argName, optionName); // invokestatic
        }

    }

    public void onAttach(Activatable target, TaggedValue value) {
    }

    /**
     * The default emission pushes the value as a string constant.
     */
    public void emit(Activatable target, ClassWriter writer, String value) throws ParseException {
        writer.emitPushString(value);
    }

    public void onClose(Activatable target, String name, ClassWriter writer) throws ParseException {
    }

    public void onEnd(Activatable target, ClassWriter writer) throws ParseException {
    }

    /**
     * XORs each character with a fixed key, keeping the low 16 bits.
     */
    private static String xorDecode(String encoded) {
        int length = encoded.length();
        char[] chars = new char[length];

        for(int i = 0; i < length; ++i) {
            int value = encoded.charAt(i) ^ 12449;
            chars[i] = (char)value;
        }

        return new String(chars);
    }
}
