/*
 * Start and end offsets of numbered groups within text, one array slot per group, with group 0 as
 * the whole match. The constructor sizes both arrays; baseOffset stays 0 and text stays null until
 * other code in the package sets them. Each query returns -1 or null when the index is at or past
 * the array length or either offset is negative. A negative index throws
 * ArrayIndexOutOfBoundsException, since only the upper bound is checked.
 */
package unnamed;

final class SpanIndex implements MatchResult {

    /**
     * added to the group offsets to give absolute positions
     */
    int baseOffset;

    /**
     * start of each group within the text; negative means undefined
     */
    int[] startOffsets;

    /**
     * end of each group within the text; negative means undefined
     */
    int[] endOffsets;

    String text;

    public int startOfGroup(int group) {
        if (group < startOffsets.length) {
            int start = startOffsets[group];
            int end = endOffsets[group];
            if (start >= 0 && end >= 0)
                return start;
        }
        return -1;
    }

    public int endOfGroup(int group) {
        if (group < startOffsets.length) {
            int start = startOffsets[group];
            int end = endOffsets[group];
            if (start >= 0 && end >= 0)
                return baseOffset + start;
        }
        return -1;
    }

    /**
     * For example, with start 2 and end 5, this returns 3.
     */
    public int lengthOfGroup(int group) {
        if (group < startOffsets.length) {
            int start = startOffsets[group];
            int end = endOffsets[group];
            if (start >= 0 && end >= 0)
                return end - start;
        }
        return -1;
    }

    /**
     * For example, with baseOffset 10 and end 5, this returns 15.
     */
    public int groupOffset(int group) {
        if (group < endOffsets.length) {
            int start = startOffsets[group];
            int end = endOffsets[group];
            if (start >= 0 && end >= 0)
                return baseOffset + end;
        }
        return -1;
    }

    /**
     * With text "abcdefg", start 2 and end 5 give "cde". Equal offsets, or offsets past the text
     * with start <= end, give the empty value; start 5 with end 2 gives null.
     */
    public String group(int n) {
        if (n < startOffsets.length) {
            int start = startOffsets[n];
            int end = endOffsets[n];
            int limit = text.length();
            if (start >= 0 && end >= 0) {
                if (start < limit && end <= limit && end > start)
                    return text.substring(start, end);
                if (start <= end)
                    return empty;
            }
        }
        return null;
    }

    /**
     * The count includes group 0.
     */
    public int groupCount() {
        return startOffsets.length;
    }

    private static String empty = "";

    static {
        empty = decode(empty);
    }

    SpanIndex(int tokenCount) {
        startOffsets = new int[tokenCount];
        endOffsets = new int[tokenCount];
    }

    /**
     * text must be set first, or this throws NullPointerException.
     */
    public int length() {
        return text.length();
    }

    /**
     * Returns null when group 0 is undefined.
     */
    public String toString() {
        return group(0);
    }

    private static String decode(String codedString) {
        int slen = codedString.length();
        char[] value = new char[slen];
        for (int x = 0; x < slen; x++)
            value[x] = (char) (codedString.charAt(x)^84480);
        return new String(value);
    }

}
