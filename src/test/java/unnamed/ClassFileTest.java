/*
 * Round-trips classes through ClassWriter and ClassFileReader. A class built with fields and
 * methods is read back, emitted bytecode is checked as raw bytes inside the written file, and
 * classes from the build and from the running JDK are parsed. It also covers code-emitting hooks,
 * SymbolTable's put and addIfAbsent rules, descriptor parsing and DescriptorBuilder's type stack.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

public class ClassFileTest {

    /**
     * Linear search that returns the first member with that name; a missing name fails the test
     * with the name as the message. It is also used on method arrays, which share the FieldInfo
     * type.
     */
    static FieldInfo named(FieldInfo[] members, String name) {
        for (int i = 0; i < members.length; i++)
            if (members[i].getName().equals(name))
                return members[i];
        throw new AssertionError(name);
    }

    @Test
    public void writtenClassReadsBack() throws Exception {
        ClassWriter writer = new ClassWriter("demo.Sample", "java.lang.Object", "Sample.java");
        writer.setAccessFlags((short) (ClassWriter.ACC_PUBLIC | ClassWriter.ACC_ABSTRACT));
        writer.addField("count", "I", ClassWriter.ACC_PRIVATE);
        writer.addIntField("LIMIT", "I", (short) (ClassWriter.ACC_STATIC | ClassWriter.ACC_FINAL), 42);
        // abortMethod discards the method just started, so the reader later finds only run.
        writer.startMethod("dropped", "()V", ClassWriter.ACC_PUBLIC);
        writer.abortMethod();
        writer.startMethod("run", "(Ljava/lang/String;)V", (short) (ClassWriter.ACC_PUBLIC | ClassWriter.ACC_ABSTRACT));
        writer.endMethodWithLocals(2);

        // The reader takes the slash form of the name and the raw bytes; the writer was given
        // dotted names, and the asserts below expect slash forms back.
        ClassFileReader reader = new ClassFileReader("demo/Sample", new ByteArrayInputStream(writer.toByteArray()));
        assertEquals(ClassWriter.ACC_PUBLIC | ClassWriter.ACC_ABSTRACT, reader.accessFlags);
        assertEquals("demo/Sample", ((ClassConstant) reader.constantPool.entries[reader.thisClassIndex]).getName());
        assertEquals("java/lang/Object", reader.superName);
        assertEquals(2, reader.fields.length);
        assertEquals("I", named(reader.fields, "count").getDescriptor());
        assertEquals(ClassWriter.ACC_PRIVATE, named(reader.fields, "count").getAccessFlags());
        assertEquals(ClassWriter.ACC_STATIC | ClassWriter.ACC_FINAL, named(reader.fields, "LIMIT").getAccessFlags());
        assertEquals(1, reader.methods.length);
        assertEquals("run", reader.methods[0].getName());
        assertEquals("(Ljava/lang/String;)V", reader.methods[0].getDescriptor());
        assertEquals(ClassWriter.ACC_PUBLIC | ClassWriter.ACC_ABSTRACT, reader.methods[0].getAccessFlags());
    }

    @Test
    public void methodCodeHoldsBranchesHandlersAndMaxStack() {
        ClassWriter writer = new ClassWriter("demo.Loop", "java.lang.Object", null);
        writer.startMethod("loop", "(I)I", (short) (ClassWriter.ACC_PUBLIC | ClassWriter.ACC_STATIC));
        // Labels are plain ints. Both end and done are marked at offset 11, so the handler's range
        // from top to end covers the loop but not the ireturn.
        int top = writer.newLabel();
        int done = writer.newLabel();
        int end = writer.newLabel();
        int handler = writer.newLabel();
        writer.markLabel(top);
        writer.emitOpWithOperand((byte) 0x15, 0);             // 0: iload 0
        writer.emitOpWithOperand((byte) 0x99, done);          // 2: ifeq done
        writer.emitOpWithTwoOperands((byte) 0x84, 0, -1);     // 5: iinc 0 -1
        writer.emitOpWithOperand((byte) 0xa7, top);           // 8: goto top
        writer.markLabel(end);
        writer.markLabel(done);
        writer.emitOpWithOperand((byte) 0x15, 0);             // 11: iload 0
        writer.emitOp((byte) 0xac);                           // 13: ireturn
        // Only this label is marked with markHandlerLabel. Nothing else lifts the stack above 1
        // and dup reaches 2, so getMaxStack of 2 shows that the handler starts with one value on
        // the stack.
        writer.markHandlerLabel(handler);
        writer.emitOp((byte) 0x59);                           // 14: dup
        writer.emitOp((byte) 0x57);                           // 15: pop
        writer.emitOp((byte) 0xbf);                           // 16: athrow
        writer.addExceptionHandler(top, end, handler, "java.lang.Exception");
        assertEquals(2, writer.getMaxStack());
        int catchType = writer.getClassIndex("java.lang.Exception");
        writer.endMethodWithLocals(1);

        // Expected Code attribute contents after its name and length, in class-file order. Only
        // the catch type is computed, as the two big-endian bytes of catchType, because its pool
        // index depends on what the writer added before.
        byte[] code = {0, 2, 0, 1, 0, 0, 0, 17,
                0x15, 0, (byte) 0x99, 0, 9, (byte) 0x84, 0, -1, (byte) 0xa7, -1, -8,
                0x15, 0, (byte) 0xac, 0x59, 0x57, (byte) 0xbf,
                0, 1, 0, 0, 0, 11, 0, 14, (byte) (catchType >> 8), (byte) catchType, 0, 0};
        // Bytes are boxed into Vectors so that Collections.indexOfSubList can find the expected
        // run anywhere in the class file, where its offset depends on the pool before it.
        Vector written = new Vector();
        Vector expected = new Vector();
        byte[] bytes = writer.toByteArray();
        for (int i = 0; i < bytes.length; i++)
            written.add(Byte.valueOf(bytes[i]));
        for (int i = 0; i < code.length; i++)
            expected.add(Byte.valueOf(code[i]));
        assertNotEquals(-1, Collections.indexOfSubList(written, expected));

        // The writer is reused for a second method whose ifeq targets a label that is never
        // marked, and ending that method must throw.
        writer.startMethod("open", "()V", ClassWriter.ACC_STATIC);
        writer.emitOp((byte) 0x03);
        writer.emitOpWithOperand((byte) 0x99, writer.newLabel());
        assertThrows(RuntimeException.class, () -> writer.endMethodWithLocals(0));
    }

    @Test
    public void readsCompiledClasses() throws Exception {
        // Parses real compiler output: this project's Label class and the running JDK's String.
        // The String asserts depend on that runtime's field layout.
        ClassFileReader own = new ClassFileReader("unnamed/Label", Label.class.getResourceAsStream("Label.class"));
        assertEquals("java/lang/Object", own.superName);
        assertEquals("[I", named(own.fields, "patches").getDescriptor());
        assertEquals("([BI)V", named(own.methods, "patch").getDescriptor());

        ClassFileReader string = new ClassFileReader("java/lang/String", String.class.getResourceAsStream("String.class"));
        assertEquals("java/lang/Object", string.superName);
        assertEquals("[B", named(string.fields, "value").getDescriptor());
        assertEquals("()I", named(string.methods, "length").getDescriptor());

        // Eight bytes that are no class file make the reader throw AssertFailure instead of
        // returning.
        assertThrows(AssertFailure.class,
                () -> new ClassFileReader("none", new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5, 6, 7, 8})));
    }

    @Test
    public void hooksEmitOrPassCallsOn() throws Exception {
        ClassWriter writer = new ClassWriter("demo.Hooks", "java.lang.Object", null);
        writer.startMethod("hook", "()V", ClassWriter.ACC_STATIC);
        // With a null first argument and a string, emit adds two bytes of code and leaves one
        // value on the stack.
        new CommandHandler().emit(null, writer, "pushed");
        assertEquals(2, writer.getCodeLength());
        assertEquals(1, writer.getStackSize());

        // Port 0 lets the system choose. The server is never started and is only needed to build a
        // ClientSession; its socket is closed in finally.
        SocketServer server = new SocketServer(0);
        try {
            Repository source = new Repository(new File("."));
            source.mainClass = "hooked";
            ConnectionInfoHandler handler = new ConnectionInfoHandler(new ClientSession(server, "hooked"), new Plugin(source));
            ClassWriter other = new ClassWriter("demo.Other", "java.lang.Object", null);
            other.startMethod("hook", "()V", ClassWriter.ACC_STATIC);
            // Called for owner some/Owner and name other, the handler emits no code into the
            // writer.
            handler.handle(null, "some/Owner", "other", other, new Vector());
            assertEquals(0, other.getCodeLength());
        } finally {
            server.serverSocket.close();
        }
    }

    @Test
    public void symbolTableKeepsTheReplacedRule() {
        SymbolTable table = new SymbolTable();
        table.put("x");
        table.put("y");
        table.addIfAbsent("z");
        table.addIfAbsent("z");
        assertEquals(3, table.size());
        assertEquals(2, table.indexOf("z"));
        assertEquals(-1, table.indexOf("none"));
        assertNull(table.findEntry("none"));

        // addIfAbsent doesn't count a name entered by put, so this appends a fourth entry for x at
        // index 3, and that entry isn't marked replaced.
        table.addIfAbsent("x");
        assertEquals(4, table.size());
        assertEquals(3, table.indexOf("x"));
        assertFalse(table.findEntry("x").isReplaced());

        // A put of z, which addIfAbsent added, marks that entry replaced and keeps its position
        // instead of growing the table.
        table.put("z");
        assertEquals(4, table.size());
        assertEquals("z", table.nameAt(2));
        assertTrue(table.findEntry("z").isReplaced());
        table.addIfAbsent("w");
        // After w is added and then put, x reports index 4. Once resetIndices runs, the entry at
        // position 3 reports index 3.
        table.put("w");
        assertEquals(4, table.indexOf("x"));
        table.resetIndices();
        assertEquals(3, table.getEntry(3).getIndex());
    }

    @Test
    public void descriptorsParseAndTypeStacksCheck() {
        // Object params keep their L prefix but lose the semicolon. The arg size counts slots, I
        // 1, J 2, [D 1, String 1 and the array 1, giving 6. An unknown letter such as Q is
        // rejected.
        MethodDescriptor method = new MethodDescriptor("(IJ[DLjava/lang/String;[[Ljava/lang/Object;)V");
        assertEquals(5, method.getParamCount());
        assertEquals("J", method.getParam(1));
        assertEquals("[D", method.getParam(2));
        assertEquals("Ljava/lang/String", method.getParam(3));
        assertEquals("[[Ljava/lang/Object", method.getParam(4));
        assertEquals(6, method.getArgSize());
        assertEquals("V", method.getReturnType());
        assertThrows(AssertFailure.class, () -> new MethodDescriptor("(Q)V"));

        DescriptorBuilder stack = new DescriptorBuilder();
        stack.push('Z');
        stack.push('[');
        assertEquals(".IL", stack.toString());
        DescriptorBuilder copy = stack.copy();
        assertTrue(copy.equalsBuffer(stack));
        assertEquals('L', stack.popChecked('['));
        assertThrows(AssertFailure.class, () -> stack.popChecked('J'));
        assertEquals(".I", stack.toString());
        assertEquals('L', copy.popDefault());
        // B is accepted against I, just as Z was widened on push.
        assertEquals('I', copy.popChecked('B'));
        assertEquals(".", copy.toString());
    }
}
