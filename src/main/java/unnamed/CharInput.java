package unnamed;

/**
 * This class is a container for parsing operations.  Each CharInput object has a start offset, a limit and a
 * current position within its character buffer, so that a subsection of a string or char array can be parsed.
 */
public final class CharInput {
    String text;                 // For storing an associated string
    char[] originalChars;               // For storing a char array passed to input
    char[] chars;               // Storage for char[] and String sources
    char[] cachedChars;               // For storing char[] representations of String sources

    /**
     * Offset into text. Index should be relative to this offset.
     */
    int start;

    /**
     * Last valid position in the array.
     */
    int limit;

    /**
     * Present position within the array.
     */
    int position;

    /**
     * Start offset of the mark, relative to the entire input.
     */
    int markStart = -1;

    /**
     * End offset of the mark, relative to the entire input.
     */
    int markEnd = -1;

    /**
     * Constructor for an input source that starts at position zero within a string
     *
     * @param ss String to use as a source.
     */
    public CharInput(String ss) {
        this(ss, 0, ss.length());
    }

    /**
     * Constructor for an input source that may start at some specified position within a string
     *
     * @param chars Characters to use as a source.
     * @param start Index of the first character to use in the source
     * @param limit Number of characters to use from start.
     */
    public CharInput(String chars, int start, int limit) {
        resetText(chars, start, limit);
    }

    /**
     * Constructor for an input source that starts at position zero within a char array
     *
     * @param chars Characters to use as a source.
     */
    public CharInput(char[] chars) {
        this(chars, 0, chars.length);
    }

    /**
     * Constructor for an input source that may start at some specified position within a char array
     *
     * @param chars Characters to use as a source.
     * @param start Index of the first character to use in the source
     * @param limit Number of characters to use from start.
     */
    public CharInput(char[] chars, int start, int limit) {
        resetChars(chars, start, limit);
    }

    /**
     * Retrieve the character at the given index relative to the start offset.
     *
     * @param i The index of the character to return.
     */
    public char charAt(int i) {
        return chars[start + i];
    }

    /**
     * Returns true when the current position is at or past the limit.
     */
    public boolean atEnd() {
        return position >= limit;
    }

    /**
     * Retrieve the start offset associated with the char array.
     */
    public int getStart() {
        return start;
    }

    /**
     * Retrieve a reference to an existing char array
     */
    public char[] getChars() {
        return chars;
    }

    /**
     * Retrieve the current position scanning over the char array
     */
    public int getPosition() {
        return position;
    }

    /**
     * Retrieve the limit offset associated with the char array.
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Get the last input source set through one of the reset methods.  This may either be a String or a
     * char[], depending on which reset method was used last.
     */
    public Object getSource() {
        if (text == null) {
            return originalChars;
        } else {
            return text;
        }
    }

    /**
     * Returns the start offset of the mark.
     */
    public int getMarkStart() {
        return markStart;
    }

    /**
     * Returns the end offset of the mark.
     */
    public int getMarkEnd() {
        return markEnd;
    }

    /**
     * Returns the number of characters between start and limit.
     */
    public int length() {
        return limit-start;
    }

    /**
     * Retrieve the current marked text
     */
    public String markedText() {
        return new String(chars, markStart, markEnd-markStart);
    }

    /**
     * Retrieve the text trailing the last mark.
     */
    public String trailingText() {
        return new String(chars, markEnd, limit-markEnd);
    }

    /**
     * Retrieve the text preceeding the last mark.
     */
    public String leadingText() {
        return new String(chars, start, markStart-start);
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Allow the scanning position to be changed; this also clears the mark.
     *
     * @param newPosition New absolute position.
     */
    public void setPosition(int newPosition) {
        position = newPosition;
        setMark(-1, -1);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Replaces the input with a new string, and resets the start, scan,
     * and limit pointers to the start of the input and the end of the input.
     *
     * @param text New string to use for scanning.
     */
    public void setText(String text) {
        resetText(text, 0, text.length());
    }

    /**
     * Replaces the input source with a new string, reseting the start, scan,
     * and limit pointers.
     *
     * @param text New string to use for scanning.
     * @param start Starting offset to scan.
     * @param limit Number of characters to scan from start.
     */
    public void resetText(String text, int start, int limit) {
        this.text = text;
        originalChars = null;
        cachedChars = null;
        this.chars = text.toCharArray();
        setPosition(start);
        setStart(start);
        setLimit(this.start+limit);
    }

    /**
     * Replaces the input source with a new char[], reseting the start, scan,
     * and limit pointers to the beginning and ending offsets of the char[].
     *
     * @param chars New char[] to use as an input source.
     */
    public void resetChars(char[] chars) {
        resetChars(chars, 0, chars.length);
    }

    /**
     * Replaces the input source with a new char[], reseting the start, scan,
     * and limit pointers.
     *
     * @param chars New char[] to use as an input source.
     * @param start Starting offset to scan.
     * @param limit Number of characters to scan from start.
     */
    public void resetChars(char[] chars, int start, int limit) {
        this.text = null;
        cachedChars = null;
        originalChars = chars;
        this.chars = chars;
        setPosition(start);
        setStart(start);
        setLimit(this.start+limit);
    }

    /**
     * Mark the start and end of a substring.
     *
     * @param start Offset into the input of the start of the substring
     * @param end Offset into the input of the end of the substring
     */
    public void setMark(int start, int end) {
        markStart = start;
        markEnd = end;
    }

    /**
     * Return the text from an index relative to the start offset up to the limit.
     *
     * @param startIndex Starting offset
     *
     * @return Equivalent substring
     */
    public String substring(int startIndex) {
        startIndex += start;
        return new String(chars, startIndex, limit-startIndex);
    }

    /**
     * Return a string of substr indices relative to the starting offset used
     *
     * @param startIndex Starting offset
     * @param finishIndex Ending offset
     *
     * @return Equivalent substring
     */
    public String substring(int startIndex, int finishIndex) {
        return new String(chars, start+startIndex, finishIndex-startIndex);
    }

    /**
     * Return the text from the start offset with the length of this input.
     */
    public String toString() {
        return new String(chars, start, length());
    }
}
