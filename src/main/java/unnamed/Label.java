package unnamed;

/**
 * 'label' class components (Label, LabelTable) are used to assist
 * code generation when the exact size or the exact position of a
 * block of code is not known initially.
 * <p>
 * A label is used whenever a cross-reference to a particular
 * code (or data) object is needed but the particular arrangement
 * of that object is not known at reference time.
 * </p><p>
 * Initially, a label has no defined position.  Once a position is
 * defined, all 'patches' can be applied to the recorded references.
 * </p>
 */
public class Label
    {
    //======================================================================
    // locals

    private final static int INITIAL_SIZE = 8;
    private static final boolean CHECKED = true;
    private static final boolean UNCHECKED = false;

    private short position = -1;

    private int[] patches;
    private int patchCount;

    private static String unresolvedPrefix = "";
    private static String conflictMessage = "";
    static {
        unresolvedPrefix = decode(unresolvedPrefix);
        conflictMessage = decode(conflictMessage);
    }

    //======================================================================

    public short getPosition()
        {
        return position;
        }

    public void patch(byte[] code, int offset)
        {
        if (position == -1 && patches != null)
            throw new RuntimeException(unresolvedPrefix + offset);
        if (patches != null)
            {
            for (int i=0; i<patchCount; i++)
                {
                int offsetLoc = patches[i];
                if (offsetLoc < 0) // long reference
                    {
                    offsetLoc = -offsetLoc;
                    int oldLoc = ((code[offsetLoc] & 0xff) << 24)
                        | ((code[offsetLoc+1] & 0xff) << 16)
                        | ((code[offsetLoc+2] & 0xff) << 8)
                        | (code[offsetLoc+3] & 0xff);
                    int newLoc = position - oldLoc;
                    code[offsetLoc] = (byte)(newLoc >> 24);
                    code[offsetLoc+1] = (byte)(newLoc >> 16);
                    code[offsetLoc+2] = (byte)(newLoc >> 8);
                    code[offsetLoc+3] = (byte)(newLoc);
                    }
                else                // short reference
                    {
                    short delta = (short)(position - (offsetLoc-1));
                    // Recompute short address (java address is short ref + 1)
                    code[offsetLoc++] = (byte)(delta >> 8);
                    code[offsetLoc] = (byte)(delta);
                    }
                }
            }
        patches = null;
        }

    //======================================================================

    /**
     * Resolve the label to a specific offset.
     * Setting a second, different position throws.
     */
    public void setPosition(short newPosition)
        {
        if (position != -1 && position != newPosition)
            throw new RuntimeException(conflictMessage);
        position = newPosition;
        }

    // Add a reference which can be resolved later
    public void addReference(int ri)
        {
        // Negative patches mark four-byte references,
        // positive ones two-byte references.
        addPatch(-ri);
        }

    public void addPatch(int l)
        {
        if (patches == null)
            {
            patchCount = 1;
            patches = new int[INITIAL_SIZE];
            patches[0] = l;
            }
        else
            {
            if (patchCount == patches.length)
                {
                int oldSize = patches.length;
                int[] newPatches = new int[oldSize+INITIAL_SIZE];
                System.arraycopy(patches,0,newPatches,0,oldSize);
                patches = newPatches;
                }
            patches[patchCount++] = l;
            }
        }

    private static String decode(String code) {
        int n = code.length();
        char[] c = new char[n];
        for (int i = 0; i < n; i++)
            c[i] = (char) (code.charAt(i) ^ 0xfffed30d);
        return new String(c);
    }
    }
