package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The ClassWriter class provides facilities for building the contents of a 
 * class file in java byte-code format.  After creating a ClassWriter object, 
 * use the various methods to add fields, and define methods, which 
 * automatically adds them to the internal "constant pool".  Methods are 
 * defined one at a time by calling the startMethod method, issuing a series 
 * of "Opcode emitter" methods, and then calling the endMethod method. 
 */
public class ClassWriter extends LabelTable {

    protected final String superClassName;

    // Java method or class access control bits.
    public static final short ACC_PUBLIC       = 0x0001;
    public static final short ACC_PRIVATE      = 0x0002;
    public static final short ACC_PROTECTED    = 0x0004;
    public static final short ACC_STATIC       = 0x0008;
    public static final short ACC_FINAL        = 0x0010;
    public static final short ACC_SYNCHRONIZED = 0x0020;
    public static final short ACC_VOLATILE     = 0x0040;
    public static final short ACC_TRANSIENT    = 0x0080;
    public static final short ACC_NATIVE       = 0x0100;
    public static final short ACC_ABSTRACT     = 0x0400;

    /* 
     * Utility constants for buffer allocation.
     */    
    private static final int INITIAL_LINE_CAPACITY = 16;
    private static final int INITIAL_HANDLER_CAPACITY = 4;
    // Class file magic followed by minor version 3 and major version 45.
    private static final long CLASS_FILE_MAGIC = 0xcafebabe0003002dL;

    private static final boolean OPTIMIZE_JUMPS  = false;
    private static final boolean COMPUTE_FRAMES  = false;
    private static final boolean COMPUTE_MAXS    = false;
    private static final boolean DEBUG_CHECKS    = false;

    /**
     * Code buffer state for the current method.
     */
    private static final int INITIAL_CODE_CAPACITY = 128;
    private OperandRef[] exceptionHandlers;
    private int exceptionHandlerCount;
    private int[] lineNumbers;
    private int lineNumberCount;
    private byte[] code;
    private int codeLength;

    private ConstantPoolWriter constantPool;
    private short reservedFlags;
    private MethodInfoWriter currentMethod;
    private short currentStack;
    private short maxStack;
    private short maxLocals;

    // |methods| holds the method definitions, including their code
    // attributes; |fields| holds the field definitions.
    private Vector methods = new Vector();
    private Vector fields = new Vector();
    private Vector interfaces = new Vector();
    private short accessFlags;
    private short thisClassIndex;
    private short superClassIndex;
    private short sourceFileIndex;    

    private static String EMPTY_NAME_MESSAGE = "";
    private static String CONSTANT_VALUE_ATTR = "";
    private static String CODE_ATTR = "";
    private static String LINE_NUMBER_TABLE_ATTR = "";
    private static String LOCAL_VARIABLE_TABLE_ATTR = "";
    private static String THIS_TYPE_DESC = "";
    private static String OTHER_TYPE_DESC = "";
    private static String UNKNOWN_OPCODE_MESSAGE = "";
    private static String INVALID_IINC_OPCODE_MESSAGE = "";
    private static String INVALID_TYPE_OPCODE_MESSAGE = "";
    private static String INVALID_FIELD_OPCODE_MESSAGE = "";
    private static String INVALID_METHOD_OPCODE_MESSAGE = "";
    private static String SOURCE_FILE_ATTR = "";
    private static String INVALID_DESCRIPTOR_MESSAGE = "";
    static {
        EMPTY_NAME_MESSAGE                         = decodeString(EMPTY_NAME_MESSAGE);
        CONSTANT_VALUE_ATTR                        = decodeString(CONSTANT_VALUE_ATTR);
        CODE_ATTR                                  = decodeString(CODE_ATTR);
        LINE_NUMBER_TABLE_ATTR                     = decodeString(LINE_NUMBER_TABLE_ATTR);
        LOCAL_VARIABLE_TABLE_ATTR                  = decodeString(LOCAL_VARIABLE_TABLE_ATTR);
        THIS_TYPE_DESC                             = decodeString(THIS_TYPE_DESC);
        OTHER_TYPE_DESC                            = decodeString(OTHER_TYPE_DESC);
        UNKNOWN_OPCODE_MESSAGE                     = decodeString(UNKNOWN_OPCODE_MESSAGE);
        INVALID_IINC_OPCODE_MESSAGE                = decodeString(INVALID_IINC_OPCODE_MESSAGE);
        INVALID_TYPE_OPCODE_MESSAGE                = decodeString(INVALID_TYPE_OPCODE_MESSAGE);
        INVALID_FIELD_OPCODE_MESSAGE               = decodeString(INVALID_FIELD_OPCODE_MESSAGE);
        INVALID_METHOD_OPCODE_MESSAGE              = decodeString(INVALID_METHOD_OPCODE_MESSAGE);
        SOURCE_FILE_ATTR                           = decodeString(SOURCE_FILE_ATTR);
        INVALID_DESCRIPTOR_MESSAGE                 = decodeString(INVALID_DESCRIPTOR_MESSAGE);
    }

    public ClassWriter(String name, String superClassName, String sourceFile) {
        constantPool = new ConstantPoolWriter();

        // Add the this/super classes to the pool.
        thisClassIndex = constantPool.addClassByName(name);

        this.superClassName = superClassName;
        superClassIndex = constantPool.addClassByName(superClassName);

        if (sourceFile != null) {
            sourceFileIndex = constantPool.addUtf8(sourceFile);
        }

        // Make the class default to 'public'.
        accessFlags = ACC_PUBLIC;
    }

    public String getSuperClassName() {
        return superClassName;
    }

    public void addInterface(String name) {
        short index = constantPool.addClassByName(name);
        interfaces.addElement(new Short(index));
    }

    public void setAccessFlags(short flags) {
        accessFlags = flags;
    }

    public static String toInternalName(String name) {
        if (name.length() == 0) {
            throw new IllegalArgumentException(EMPTY_NAME_MESSAGE);
        }
        return name.replace('.', '/');
    }

    /**
     * Adds a field without attributes.
     */
    public void addField(String name, String desc, short flags) {
        short nameIndex = constantPool.addUtf8(name);
        short descIndex = constantPool.addUtf8(desc);
        fields.addElement(new FieldInfoWriter(nameIndex, descIndex, flags));
    }
    /**
     * Adds a field with a ConstantValue attribute.
     */
    public void addIntField(String name, String desc, short flags, int value) {
        short nameIndex = constantPool.addUtf8(name);
        short descIndex = constantPool.addUtf8(desc);
        short[] attrs = new short[4];
        attrs[0] = constantPool.addUtf8(CONSTANT_VALUE_ATTR);
        attrs[1] = 0;
        attrs[2] = 2;
        attrs[3] = constantPool.addInteger(value);
        fields.addElement(new FieldInfoWriter(nameIndex, descIndex, flags, attrs));
    }
    public void addLongField(String name, String desc, short flags, long value) {
        short nameIndex = constantPool.addUtf8(name);
        short descIndex = constantPool.addUtf8(desc);
        short[] attrs = new short[4];
        attrs[0] = constantPool.addUtf8(CONSTANT_VALUE_ATTR);
        attrs[1] = 0;
        attrs[2] = 2;
        attrs[3] = constantPool.addLong(value);
        fields.addElement(new FieldInfoWriter(nameIndex, descIndex, flags, attrs));
    }
    public void addDoubleField(String name, String desc, short flags, double value) {
        short nameIndex = constantPool.addUtf8(name);
        short descIndex = constantPool.addUtf8(desc);
        short[] attrs = new short[4];
        attrs[0] = constantPool.addUtf8(CONSTANT_VALUE_ATTR);
        attrs[1] = 0;
        attrs[2] = 2;
        attrs[3] = constantPool.addDouble(value);
        fields.addElement(new FieldInfoWriter(nameIndex, descIndex, flags, attrs));
    }
    public void addFloatField(String name, String desc, short flags, float value) {
        short nameIndex = constantPool.addUtf8(name);
        short descIndex = constantPool.addUtf8(desc);
        short[] attrs = new short[4];
        attrs[0] = constantPool.addUtf8(CONSTANT_VALUE_ATTR);
        attrs[1] = 0;
        attrs[2] = 2;
        attrs[3] = constantPool.addFloat(value);
        fields.addElement(new FieldInfoWriter(nameIndex, descIndex, flags, attrs));
    }
    public void addStringField(String name, String desc, short flags, String value) {
        short nameIndex = constantPool.addUtf8(name);
        short descIndex = constantPool.addUtf8(desc);
        short[] attrs = new short[4];
        attrs[0] = constantPool.addUtf8(CONSTANT_VALUE_ATTR);
        attrs[1] = 0;
        attrs[2] = 2;
        attrs[3] = constantPool.addString(value);
        fields.addElement(new FieldInfoWriter(nameIndex, descIndex, flags, attrs));
    }

    /**
     * Starts a new method for the class.
     */
    public void startMethod(String name, String desc, short flags) {
        short nameIndex = constantPool.addUtf8(name);
        short descIndex = constantPool.addUtf8(desc);
        currentMethod = new MethodInfoWriter(nameIndex, descIndex, flags);
        methods.addElement(currentMethod);
    }

    /**
     * Ends the method started by startMethod.  The user should specify the
     * maximum number of local variables used by the method as well as an
     * optional SymbolTable describing them.
     *
     * Finishes the current method's code and attaches the "Code" attribute
     * to the method.
     */
    public void endMethod(short locals, SymbolTable localVariables) {
        if (codeLength != 0) {
            // Patch each label now that the code is complete.
            for (int i = 0; i < labelCount; i++) {
                labels[i].patch(code, i);
            }

            maxLocals = locals;

            // Size the linenumber table (or set to 0).
            int lineTableSize = 0;
            if (lineNumbers != null) {
                lineTableSize = 8 + lineNumberCount * 4;
            }

            // Size the localVariables table data (or set to 0).
            int varTableSize = 0;
            if (localVariables != null) {
                varTableSize = 8 + localVariables.size() * 10;
            }
            
            // Compute the size of the "Code" attribute:
            //     name index         unsigned short
            //     length             int
            //     stack              unsigned short
            //     locals             unsigned short
            //     code length        int
            //     code               (1 * code length)
            //     handler count      unsigned short
            //     handlers           (8 * handler count)
            //     attributes count   unsigned short
            //     attributes         see below for format
            // Debug attributes, if desired:
            //     attribute name         unsigned short
            //     attribute length       int
            //     linenumber count       unsigned short
            //     linenumber             (4 * linenumber count)
            // and/or
            //     attribute name         unsigned short
            //     attribute length       int
            //     symbol table count     unsigned short
            //     symbol table           (10 * symbol table count)
            int attrLength = 14 + codeLength + 2 + exceptionHandlerCount * 8 + 2 + lineTableSize + varTableSize;
            byte attribute[] = new byte[attrLength];
            int j = 0;
            short codeIdx = constantPool.addUtf8(CODE_ATTR);
            attribute[j++] = (byte) (codeIdx >> 8);
            attribute[j++] = (byte) codeIdx;

            // Write the length of this attribute (not counting name/length).
            attrLength -= 6;
            attribute[j++] = (byte) (attrLength >> 24);
            attribute[j++] = (byte) (attrLength >> 16);
            attribute[j++] = (byte) (attrLength >> 8);
            attribute[j++] = (byte) attrLength;
            attribute[j++] = (byte) (maxStack >> 8);
            attribute[j++] = (byte) maxStack;
            attribute[j++] = (byte) (maxLocals >> 8);
            attribute[j++] = (byte) maxLocals;
            attribute[j++] = (byte) (codeLength >> 24);
            attribute[j++] = (byte) (codeLength >> 16);
            attribute[j++] = (byte) (codeLength >> 8);
            attribute[j++] = (byte) codeLength;

            // Write the code.
            System.arraycopy(code, 0, attribute, j, codeLength);
            int p = j + codeLength;

            // Write the exception table.
            if (exceptionHandlerCount > 0) {
                // Write its length.
                attribute[p++] = (byte) (exceptionHandlerCount >> 8);
                attribute[p++] = (byte) exceptionHandlerCount;

                // Write each exception entry.
                for (int h = 0; h < exceptionHandlerCount; h++) {
                    short op1 = exceptionHandlers[h].resolveOperand1(labels);
                    attribute[p++] = (byte) (op1 >> 8);
                    attribute[p++] = (byte) op1;
                    short op2 = exceptionHandlers[h].resolveOperand2(labels);
                    attribute[p++] = (byte) (op2 >> 8);
                    attribute[p++] = (byte) op2;
                    short op3 = exceptionHandlers[h].resolveOperand3(labels);
                    attribute[p++] = (byte) (op3 >> 8);
                    attribute[p++] = (byte) op3;
                    short op4 = exceptionHandlers[h].getWidth();
                    attribute[p++] = (byte) (op4 >> 8);
                    attribute[p++] = (byte) op4;
                }
            } else {
                attribute[p++] = 0;
                attribute[p++] = 0;
            }

            // Work out the number of used attributes (0, 1, or 2).
            int attrCount = 0;

            if (lineNumbers != null) {
                attrCount++;
            }
            if (localVariables != null) {
                attrCount++;
            }

            // Write the nested attributes count.
            attribute[p++] = 0;
            attribute[p++] = (byte) attrCount;

            // Write the nested attributes (name, length, tabledata where applicable)
            if (lineNumbers != null) {
                // write the |LINE_NUMBER_TABLE_ATTR| string.
                short lineIdx = constantPool.addUtf8(LINE_NUMBER_TABLE_ATTR);
                attribute[p++] = (byte) (lineIdx >> 8);
                attribute[p++] = (byte) lineIdx;

                int len = 2 + lineNumberCount * 4;
                attribute[p++] = (byte) (len >> 24);
                attribute[p++] = (byte) (len >> 16);
                attribute[p++] = (byte) (len >> 8);
                attribute[p++] = (byte) len;

                // Write the entry count.
                attribute[p++] = (byte) (lineNumberCount >> 8);
                attribute[p++] = (byte) lineNumberCount;

                // Write the line number attributes.
                for (int k = 0; k < lineNumberCount; k++) {
                    attribute[p++] = (byte) (lineNumbers[k] >> 24);
                    attribute[p++] = (byte) (lineNumbers[k] >> 16);
                    attribute[p++] = (byte) (lineNumbers[k] >> 8);
                    attribute[p++] = (byte) lineNumbers[k];
                }
            }

            // Write localVariables record (if used).
            if (localVariables != null) {
                // write the |LOCAL_VARIABLE_TABLE_ATTR|.
                short varIdx = constantPool.addUtf8(LOCAL_VARIABLE_TABLE_ATTR);
                attribute[p++] = (byte) (varIdx >> 8);
                attribute[p++] = (byte) varIdx;
                
                int size = localVariables.size();
                int len = 2 + size * 10;                
                attribute[p++] = (byte) (len >> 24);
                attribute[p++] = (byte) (len >> 16);
                attribute[p++] = (byte) (len >> 8);
                attribute[p++] = (byte) len;
                attribute[p++] = (byte) (size >> 8);
                attribute[p++] = (byte) size;

                // Write the symbol table entries.
                for (int k = 0; k < size; k++) {
                    SymbolEntry entry = localVariables.getEntry(k);

                    // Write the |UnusedIndex|.
                    int unusedIndex = entry.getUnusedIndex();
                    attribute[p++] = (byte) (unusedIndex >> 8);
                    attribute[p++] = (byte) unusedIndex;

                    // Write |codeLength - unused|.
                    int remaining = codeLength - unusedIndex;
                    attribute[p++] = (byte) (remaining >> 8);
                    attribute[p++] = (byte) remaining;

                    // Write the |name| short index.
                    short nameIdx = constantPool.addUtf8(entry.getName());
                    attribute[p++] = (byte) (nameIdx >> 8);
                    attribute[p++] = (byte) nameIdx;

                    // Write the |descriptor| short index.
                    short descIdx = constantPool.addUtf8(entry.isOptional() ? THIS_TYPE_DESC : OTHER_TYPE_DESC);
                    attribute[p++] = (byte) (descIdx >> 8);
                    attribute[p++] = (byte) descIdx;

                    // Write the |slot|   
                    short defaultShort = entry.getDefaultShort();
                    attribute[p++] = (byte) (defaultShort >> 8);
                    attribute[p++] = (byte) defaultShort;
                }
            }


            // write the attribute.
            currentMethod.setAttributeBytes(attribute);
        }

        currentMethod = null;
        resetCode();
    }

    void resetCode() {
        // Reset the parts of this object that are state specific.
        exceptionHandlers = null;
        exceptionHandlerCount = 0;
        labelCount = 0;
        lineNumbers = null;
        codeLength = 0;
        maxStack = 0;
        currentStack = 0;
    }

    /**
     * Aborts the current method and drops it from the class.  The
     * ClassWriter should be in a state where a new method can be defined
     * after calling this method.
     */
    public void abortMethod() {
        methods.removeElement(currentMethod);
        currentMethod = null;
        resetCode();
    }

    /**
     * Ends the current method without a local variable table.
     */
    public void endMethodWithLocals(int local) {
        endMethod((short) local, null);
    }

    /**
     * Adds the indicated opcode to the current method's code.  Opcode emitter
     * methods are provided for various categories of opcodes (opcodes without
     * operands, opcodes with one operand, etc.)
     */
    public void emitOp(byte op) {
        appendByte(op);

        // Tally the stack effect of the opcode.
        currentStack += Opcodes.stackEffects[op & 255];

        // If the current stack exceeds the maximum, record it.
        if (currentStack > maxStack) {
            maxStack = currentStack;
        }
    }

    /**
     * Adds an instruction with one "int" operand to the method.
     */
    public void emitOpWithOperand(byte op, int intArg) {
        // Tally the stack effect of the opcode.
        currentStack += Opcodes.stackEffects[op & 255];

        if (currentStack > maxStack) {
            maxStack = currentStack;
        }

        switch (op) {
            case (byte) 0xa7: // goto
            case (byte) 0xa8: // jsr
            case (byte) 0x99: // ifeq
            case (byte) 0x9a: // ifne
            case (byte) 0x9b: // iflt
            case (byte) 0x9c: // ifge
            case (byte) 0x9d: // ifgt
            case (byte) 0x9e: // ifle
            case (byte) 0xc6: // ifnull
            case (byte) 0xc7: // ifnonnull
            case (byte) 0x9f: // if_icmpeq
            case (byte) 0xa0: // if_icmpne
            case (byte) 0xa1: // if_icmplt
            case (byte) 0xa2: // if_icmpge
            case (byte) 0xa3: // if_icmpgt
            case (byte) 0xa4: // if_icmple
            case (byte) 0xa5: // if_acmpeq
            case (byte) 0xa6: // if_acmpne
            {
                int codemark = codeLength;
                appendByte(op);

                if ((intArg & 0x80000000) == 0) {
                    // Operand is an offset, not a label reference.
                    int label = getCurrentLabel() & 0x7fffffff;
                    labels[label].setPosition((short) (codemark + intArg));
                    appendByte((byte) (intArg >> 8));
                    appendByte((byte) intArg);
                } else {
                    int label = intArg & 0x7fffffff;
                    short branchOffset = labels[label].getPosition();
                    if (branchOffset != -1) {
                        // Label already placed: backward jump.
                        branchOffset -= codemark;
                        appendByte((byte) (branchOffset >> 8));
                        appendByte((byte) branchOffset);
                    } else {
                        // Forward jump: record the operand position for later patching.
                        int operandLocus = codemark + 1;
                        labels[label].addPatch(operandLocus);
                        appendByte((byte) 0);
                        appendByte((byte) 0);
                    }
                }
            }
            break;

            case (byte) 0xa9: // ret

            case (byte) 0x15: // iload
            case (byte) 0x16: // lload
            case (byte) 0x17: // fload
            case (byte) 0x18: // dload
            case (byte) 0x19: // aload
            case (byte) 0x36: // istore
            case (byte) 0x37: // lstore
            case (byte) 0x38: // fstore
            case (byte) 0x39: // dstore
            case (byte) 0x3a: // astore
                //
                // Single byte local variable operands.
                //
                if (intArg >= 256) {
                    appendByte((byte) 0xc4); // wide
                    appendByte(op);
                    appendByte((byte) (intArg >> 8));
                    appendByte((byte) intArg);
                    break;
                }

                appendByte(op);
                appendByte((byte) intArg);
                break;

            case (byte) 0xb4: // getfield
            case (byte) 0xb5: // putfield
                appendByte(op);
                appendByte((byte) (intArg >> 8));
                appendByte((byte) intArg);
                break;

            case (byte) 0xbc: // newarray
                appendByte(op);
                appendByte((byte) intArg);
                break;

            case (byte) 0x10: // bipush
                appendByte(op);
                appendByte((byte) intArg);
                break;

            case (byte) 0x11: // sipush
                appendByte(op);
                appendByte((byte) (intArg >> 8));
                appendByte((byte) intArg);
                break;

            case (byte) 0x12: // ldc
            case (byte) 0x13: // ldc_w
            case (byte) 0x14: // ldc2_w
                // Emit a ldc_w instruction for an index > 0xFF.
                if (intArg >= 256
                        || op == (byte) 0x13 || op == (byte) 0x14) {
                    if (op == (byte) 0x12) {
                        appendByte((byte) 0x13); // => ldc_w
                    } else {
                        appendByte(op);
                    }
                    appendByte((byte) (intArg >> 8));
                    appendByte((byte) intArg);
                    break;
                }
                appendByte(op);
                appendByte((byte) intArg);
                break;

            default:
                throw new RuntimeException(UNKNOWN_OPCODE_MESSAGE);
        }
    }

    /**
     * Pushes a integer constant onto the operand stack.
     */
    public void emitPushInt(int a) {
        emitOpWithOperand((byte) 0x12, constantPool.addInteger(a));
    }

    /**
     * Pushes a long constant onto the operand stack.
     */
    public void emitPushLong(long a) {
        emitOpWithOperand((byte) 0x14, constantPool.addLong(a));
    }

    /**
     * Pushes a float constant onto the operand stack.
     */
    public void emitPushFloat(float a) {
        emitOpWithOperand((byte) 0x12, constantPool.addFloat(a));
    }

    /**
     * Pushes a double constant onto the operand stack.
     */
    public void emitPushDouble(double a) {
        emitOpWithOperand((byte) 0x14, constantPool.addDouble(a));
    }

    /**
     * Pushes a String constant onto the operand stack.
     */
    public void emitPushString(String a) {
        emitOpWithOperand((byte) 0x12, constantPool.addString(a));
    }

    /**
     * Adds an opcode with two "int" operands to the method.
     */
    public void emitOpWithTwoOperands(byte op, int i, int j) {
        // Tally the stack effect of the opcode.
        currentStack += Opcodes.stackEffects[op & 255];
        if (currentStack > maxStack) {
            maxStack = currentStack;
        }

        if (op == (byte) 0x84) { // iinc
            if (i > 255 || j < -128 || j > 127) {
                appendByte((byte) 0xc4); // wide
                appendByte((byte) 0x84); // iinc
                appendByte((byte) (i >> 8));
                appendByte((byte) i);
                appendByte((byte) (j >> 8));
                appendByte((byte) j);
            } else {
                appendByte((byte) 0x84); // iinc
                appendByte((byte) i);
                appendByte((byte) j);
            }
        } else if (op == (byte) 0xc5) { // multianewarray
            appendByte((byte) 0xc5);
            appendByte((byte) (i >> 8));
            appendByte((byte) i);
            appendByte((byte) j);
        } else {
            throw new RuntimeException(INVALID_IINC_OPCODE_MESSAGE);
        }
    }
    /**
     * Adds the indicated opcode with the specified type name and dimension
     * count to the current method.
     */
    public void emitOpWithTypeAndDims(byte op, String typeName, int dims) {
        emitOpWithTwoOperands(op, getClassIndex(typeName), dims);
    }
    
    /**
     * Adds the indicated type opcode to the current method.
     */
    public void emitTypeOp(byte op, String typeName) {
        currentStack += Opcodes.stackEffects[op & 255];

        switch (op) {
            case (byte) 0xc1: // instanceof
            case (byte) 0xc0: // checkcast
            case (byte) 0xbd: // anewarray
            case (byte) 0xbb: // new
                short index = constantPool.addClassByName(typeName);
                appendByte(op);
                appendByte((byte) (index >> 8));
                appendByte((byte) index);
                break;
            default:
                throw new RuntimeException(INVALID_TYPE_OPCODE_MESSAGE);
        }

        if (currentStack > maxStack) {
            maxStack = currentStack;
        }
    }

    /**
     * Adds the indicated field opcode to the current method.
     */
    public void emitFieldOp(byte op, String owner, String name, String desc) {
        currentStack += Opcodes.stackEffects[op & 0xff];
        // Long and double values take two stack slots.
        int i = ((desc.charAt(0)) == 'D') || ((desc.charAt(0)) == 'J') ? 2 : 1;
        switch (op) {
            case (byte) 0xb3: // putstatic
            case (byte) 0xb5: // putfield
                currentStack -= i;
                break;
            case (byte) 0xb2: // getstatic
            case (byte) 0xb4: // getfield
                currentStack += i;
                break;
            default:
                throw new RuntimeException(INVALID_FIELD_OPCODE_MESSAGE);
        }

        short index = constantPool.addFieldRef(owner, name, desc);
        appendByte(op);
        appendByte((byte) (index >> 8));
        appendByte((byte) index);

        if (currentStack > maxStack) {
            maxStack = currentStack;
        }
    }

    /**
     * Adds the indicated method opcode to the current method.
     */
    public void emitMethodOp(byte op, String owner, String name, String argDesc, String returnDesc) {
        int argSizes = computeArgSizes(argDesc);
        currentStack -= argSizes & 0xffff;
        currentStack += Opcodes.stackEffects[op & 0xff];
        if (currentStack > maxStack) {
            maxStack = currentStack;
        }

        // Signature is parameter list + return type.
        switch (op) {
            case (byte) 0xb6: // invokevirtual
            case (byte) 0xb7: // invokespecial
            case (byte) 0xb8: // invokestatic
            case (byte) 0xb9: // invokeinterface        	
                char ch = returnDesc.charAt(0);
                if (ch != 'V') {
                    if ((ch == 'J') || (ch == 'D')) {
                        currentStack += 2;
                    } else {
                        currentStack++;
                    }
                }

                appendByte(op);
                if (op == (byte) 0xb9) {
                    short index = constantPool.addInterfaceMethodRef(owner, name, argDesc + returnDesc);
                    appendByte((byte) (index >> 8));
                    appendByte((byte) index);

                    // Set the two additional operands of the interface method.
                    appendByte((byte) ((argSizes & 0xffff) + 1)); // # of operands
                    appendByte((byte) 0); // always 0
                } else {
                    short index = constantPool.addMethodRef(owner, name, argDesc + returnDesc);
                    appendByte((byte) (index >> 8));
                    appendByte((byte) index);
                }
                if (currentStack > maxStack) {
                    maxStack = currentStack;
                }
                break;
            default:
                throw new RuntimeException(INVALID_METHOD_OPCODE_MESSAGE);
        }
    }

    /**
     * Places a label at the current location.
     */
    public int markLabel(int label) {
        return super.resolveLabel(label, (short) codeLength);
    }

    /**
     * Places a label at the current location and resets the new current
     * stack usage to the given value.
     */
    public int markLabelWithStack(int in, short stack) {
        currentStack = stack;
        return super.resolveLabel(in, (short) codeLength);
    }


    /**
     * This method mark a label which marks the position of an exception handler
     * block.
     */
    public int markHandlerLabel(int label) {
        // The exception reference is on the stack at the handler.
        currentStack = 1;
        return markLabel(label);
    }

    /**
     * Returns the current length in bytes of the code for the current method
     * (the method started by startMethod but not yet finished/aborted.)
     */
    public int getCodeLength() {
        return codeLength;
    }

    /**
     * Returns the current stack size.
     */
    public short getStackSize() {
        return currentStack;
    }

    /*
     * Adjust the stack of the currently generated method.
     */
    public void adjustStackSize(int adjustment) {
        currentStack += adjustment;

        // Correct the max stack size if current stack exceeds it.        
        if (currentStack > maxStack) {
            maxStack = currentStack;
        }
    }

    /**
     * Adds a byte to the current method's code.
     */
    public void appendByte(byte out) {
        if (code == null) {
            code = new byte[INITIAL_CODE_CAPACITY];
            code[0] = out;
            codeLength = 1;
        } else {
            if (codeLength == code.length) {
                byte old[] = code;
                code = new byte[codeLength * 2];
                System.arraycopy(old, 0, code, 0, codeLength);
            }

            code[codeLength++] = out;
        }
    }

    /**
     * Adds an exception handler for the current method.
     */
    public void addExceptionHandler(int start, int end, int handler, String catchType) {
        OperandRef handlerEntry = new OperandRef(
                start, end, handler, catchType == null ? (short) 0 : constantPool.addClassByName(catchType));
        if (exceptionHandlers == null) {
            exceptionHandlers = new OperandRef[INITIAL_HANDLER_CAPACITY];
            exceptionHandlers[0] = handlerEntry;
            exceptionHandlerCount = 1;
        } else {
            if (exceptionHandlerCount == exceptionHandlers.length) {
                OperandRef tmpOperand[] = exceptionHandlers;
                exceptionHandlers = new OperandRef[2 * exceptionHandlerCount];
                System.arraycopy(tmpOperand, 0, exceptionHandlers, 0, exceptionHandlerCount);
            }

            exceptionHandlers[exceptionHandlerCount++] = handlerEntry;
        }
    }

    /**
     * Pads the code with null opcodes until the code buffer is a multiple
     * of 4 bytes long.
     */
    public void alignCode() {
        while ((codeLength & 3) != 0) {
            appendByte((byte) 0x00);
        }
    }

    /**
     * Appends a big-endian int to the current method's code.
     */
    public void appendInt(int value) {
        appendByte((byte) (value >> 24));
        appendByte((byte) (value >> 16));
        appendByte((byte) (value >> 8));
        appendByte((byte) value);
    }
    

    /**
     * Utility method that records the current locator position and a
     * specific linenumber.   
     */
    public void addLineNumber(short lineNumber) {
        // Allocate a new lineNumber buffer.
        if (lineNumbers == null) {
            lineNumbers = new int[INITIAL_LINE_CAPACITY];

            // Combine the current code position with the line number.
            lineNumbers[0] = (codeLength << 16) + lineNumber;
            lineNumberCount = 1;
        } else {
            // Grow?
            if (lineNumberCount == lineNumbers.length) {
                int[] old = lineNumbers;
                lineNumbers = new int[lineNumberCount * 2];
                System.arraycopy(old, 0, lineNumbers, 0, lineNumberCount);
            }

            // Combine the current code position with the line number.
            lineNumbers[lineNumberCount++] = (codeLength << 16) + lineNumber;
        }
    }

    /**
     * Writes the complete class file to the given stream.
     */
    public void writeTo(OutputStream o) throws IOException {
        DataOutputStream out = new DataOutputStream(o);

        // If this class was declared in a source file, add the name of
        // the "SourceFile" attribute to the pool.
        short sourceFileAttrIndex = 0;
        if (sourceFileIndex != 0) {
            sourceFileAttrIndex = constantPool.addUtf8(SOURCE_FILE_ATTR);
        }

        // Write the class file magic and version.
        out.writeLong(CLASS_FILE_MAGIC);

        // Write the constant pool.
        constantPool.write(out);

        // Write the access modifier flags for this class.
        out.writeShort(accessFlags);

        // Write the classes constant pool indexes.
        out.writeShort(thisClassIndex);
        out.writeShort(superClassIndex);

        // Incorporate all interfaces into the class.
        int count = interfaces.size();
        out.writeShort(count);

        for (int i = 0; i < count; i++) {
            out.writeShort(((Short) interfaces.elementAt(i)).shortValue());
        }

        // Write all fields.
        count = fields.size();
        out.writeShort(count);

        for (int i = 0; i < count; i++) {
            ((FieldInfoWriter) fields.elementAt(i)).write(out);
        }

        // Write all of the methods, including their generated code.
        count = methods.size();
        out.writeShort(count);

        for (int i = 0; i < count; i++) {
            ((MethodInfoWriter) methods.elementAt(i)).write(out);
        }


        // If this class has a SourceFile attribute, write it.  
        if (sourceFileIndex != 0) {
            out.writeShort(1);

            out.writeShort(sourceFileAttrIndex);
            out.writeInt(2);
            out.writeShort(sourceFileIndex);
        } else {
            // No class attributes.
            out.writeShort(0);
        }
    }

    /**
     * Returns the complete class file as a byte array.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        try {
            writeTo(out);
        } catch (IOException ioe) {
        }
        return out.toByteArray();
    }

    // Parses a method descriptor's argument list and returns the argument
    // count in the high 16 bits and the number of stack slots the arguments
    // take in the low 16 bits.
    private int computeArgSizes(String sig) {
        int i = 1;
        int size = 0;
        int count = 0;
        while (sig.charAt(i) != ')') {
            switch (sig.charAt(i)) {
                case 'Z':
                case 'C':
                case 'B':
                case 'S':
                case 'I':
                case 'F':
                    size++;
                    count++;
                    i++;
                    continue;
                case 'D':
                case 'J':
                    size += 2;
                    count++;
                    i++;
                    continue;
                case '[':
                    while (sig.charAt(i) == '[') {
                        i++;
                    }
                    if (sig.charAt(i) != 'L') {
                        size++;
                        count++;
                        i++;
                        continue;
                    }
                // Fall through - for [L<x> case.

                case 'L':
                    size++;
                    count++;
                    while (true) {
                        if (sig.charAt(i++) == ';') {
                            break;
                        }
                    }
                    continue;
            }
            throw new RuntimeException(INVALID_DESCRIPTOR_MESSAGE);
        }
        return (count << 16) | size;
    }

    // Resolve specified |label| to the current code locator position.
    public void resolveLabel(int label) {
        labels[label & 0x7fffffff].setPosition((short) codeLength);
    }

    public short getMaxStack() {
        return maxStack;
    }

    public void setMaxStack(short stackSize) {
        maxStack = stackSize;
    }

    public int getClassIndex(String name) {
        return constantPool.addClassByName(name);
    }
    
    private static String decodeString(String s) {
        int length = s.length();
        char[] cs = new char[length];
        for (int i = 0; i < length; i++)
            cs[i] = (char) (s.charAt(i) ^ 0x13f2c);
        return new String(cs);
    }
    
}
