package unnamed;

import java.util.List;
import java.util.Vector;

/**
 * Performs regular expression matching operations on strings: checking for matching input, splitting out
 * individual elements and substituting portions of the string.  Compiled patterns are cached.
 */
public final class PatternMatcher implements MatchResult {

    private static String reservedText = "";
    private PatternCompiler cacheFactory;
    private LookupCache cache;
    private RegexEngine engine = new RegexEngine();
    private Describable program;
    private MatchResult result;
    private Object input;
    private int matchStart;
    private int matchEnd;
    private static String reservedString = "";

    public static final int NO_FLAGS = 0;
    private static String optionErrorPrefix = "";
    private static String defaultSplitPattern = "";
    private static String defaultText = "";
    private static String flagsErrorPrefix = "";
    private static String patternErrorPrefix = "";
    private static String patternSpec = "";

    /**
     * Creates a new <code>PatternMatcher</code> instance with a default cache of size 20.
     */
    public PatternMatcher() {
        PatternCompiler compiler = new DefaultPatternCache();

        cacheFactory = compiler;

        cache = new LruCache(compiler.capacity());

        initialize();
    }

    /**
     * Creates a new <code>PatternMatcher</code> instance whose cache has the capacity of the given compiler.
     *
     * @param compiler An implementation of PatternCompiler to use as a factory for creating compiled patterns.
     */
    public PatternMatcher(PatternCompiler compiler) {
        cacheFactory = compiler;
        cache = new LruCache(compiler.capacity());

        initialize();
    }

    private void initialize() {
        RegexCompiler parser = new RegexCompiler();

        try {
            // Compile program to parse pattern specifications.
            program = parser.resolveAt(patternSpec, 16);
        }
        catch (CompileException e) {
            // The built-in specification pattern failed to compile
            throw new RuntimeException(e.getMessage());
        }
    }

    private Describable compile(String pattern) {
        int flags;
        String mexp;
        MatchResult subResult;
        Object o;

        // Check the cached patterns for a matching pattern.
        o = cache.get(pattern);
        try {
            if (o != null)
                return(Describable) o;
        } catch (ClassCastException e) {
            // A cached entry of another kind is ignored.
        }

        // Make sure the pattern is valid format.
        if(!engine.matches(pattern, program))
            throw new PatternSyntaxException(patternErrorPrefix + pattern);

        //Parse the pattern spec into its component parts.
        subResult = engine.getResult();

        mexp = subResult.group(2);

        // Get the flags if included
        flags = 0;
        String patternFlags = subResult.group(3);
        if (patternFlags != null) {
            int len = patternFlags.length();

            // Translate the option letters into compiler flag bits
            while(--len >= 0) {
                switch(patternFlags.charAt(len)) {
                    case 'i':
                        flags |= 1;
                        break;

                    case 'm':
                        flags |= 8;
                        break;

                    case 's':
                        flags |= 0x10;
                        break;

                    case 'x':
                        flags |= 0x20;
                        break;

                    default:
                        throw new PatternSyntaxException(flagsErrorPrefix + patternFlags);
                }
            }
        }

        // Compile the expression using the parsed expression and flags
        Describable prog = cacheFactory.compileWithFlags(mexp, flags);

        // Cache the new pattern before leaving
        cache.put(pattern, prog);

        return prog;
    }

    /**
     * Returns startOfGroup of the most recent match result.
     */
    public synchronized int startOfGroup(int group) {
        return result.startOfGroup(group);
    }

    /**
     * Returns endOfGroup of the most recent match result.
     */
    public synchronized int endOfGroup(int group) {
        return result.endOfGroup(group);
    }

    /**
     * Returns lengthOfGroup of the most recent match result.
     */
    public synchronized int lengthOfGroup(int group) {
        return result.lengthOfGroup(group);
    }

    /**
     * Returns groupOffset of the most recent match result.
     */
    public synchronized int groupOffset(int group) {
        return result.groupOffset(group);
    }

    /**
     * Returns the MatchResult associated with the most recent match made by the matcher.
     *
     * @return most recent MatchResult or null if no match has ever been made
     */
    public synchronized MatchResult getResult() {
        return result;
    }

    /**
     * Returns the specified subgroup of the most recent match.
     */
    public synchronized String group(int group) {
        return result.group(group);
    }

    /**
     * Returns the group count of the most recent match.
     */
    public synchronized int groupCount() {
        return result.groupCount();
    }

    /**
     * Returns the length of the most recent match.
     */
    public synchronized int length() {
        return result.length();
    }

    /**
     * Matches a pattern against the characters of a string.
     *
     * @param pattern String containing a valid pattern specification. The pattern is cached.
     * @param input String containing the text to check for a match.
     *
     * @return True if the pattern matched.
     */
    public synchronized boolean matches(String pattern, String input) {
        return matchChars(pattern, input.toCharArray());
    }

    /**
     * Matches a pattern against a CharInput and, on success, records the result and the input source.
     *
     * @param pattern A pattern specification to match against the input.
     * @param input A CharInput containing the text to check for a match.
     *
     * @return True if the pattern matched.
     */
    public synchronized boolean matchesInput(String pattern, CharInput input) {
        boolean isMatch = engine.match(input, compile(pattern));
        if (isMatch) {
            this.result = engine.getResult();
            this.input = input.getSource();
            this.matchStart = input.getStart();
            this.matchEnd = input.getLimit();
        }

        return isMatch;
    }

    /**
     * Matches a pattern against a character array and, on success, records the result and the input.
     *
     * @param pattern A pattern specification.
     * @param input A array of characters containing the text to check for a match.
     *
     * @return True if the pattern matched.
     */
    public synchronized boolean matchChars(String pattern, char[] input) {
        compile(pattern);

        boolean isMatch = engine.match(input, compile(pattern));
        if (isMatch) {
            result = engine.getResult();
            this.input = input;
            this.matchStart = 0;
            this.matchEnd = input.length;
        }

        return isMatch;
    }

    /**
     * Returns the input from groupOffset(0) up to the end of the input, or the default text if there is none.
     */
    public synchronized String remainingText() {
        int offset;

        if (input == null || result == null)
            return defaultText;

        offset = result.groupOffset(0);
        if (offset < 0)
            return defaultText;

        if (input instanceof char[]) {
            char[] inputArray = (char[])input;
            if (offset >= inputArray.length)
                return defaultText;
            else
                return new String(inputArray, offset, matchEnd-offset);
        }
        if (input instanceof String) {
            String inputString = (String)input;
            if (offset >= inputString.length())
                return defaultText;
            else
                return inputString.substring(offset, matchEnd);
        }
        return defaultText;
    }

    /**
     * Returns the input from groupOffset(0) up to the end of the input, or null if there is none.
     */
    public synchronized char[] remainingChars() {
        char[] charArray;
        int offset;

        if (this.input == null || result == null)
            return null;

        offset = result.groupOffset(0);
        if (offset < 0)
            return null;

        if (this.input instanceof char[]) {
            char[] tmpInput = (char[])this.input;
            if (offset >= tmpInput.length)
                return null;
            charArray = new char[matchEnd - offset];
            System.arraycopy(tmpInput, offset, charArray, 0, charArray.length);
            return charArray;
        } else if (this.input instanceof String) {
            String tmpInput = (String)this.input;
            if (offset >= matchEnd)
                return null;
            charArray = new char[matchEnd - offset];
            tmpInput.getChars(offset, matchEnd, charArray, 0);
            return charArray;
        }

        return null;
    }

    /**
     * Returns the input from its start offset up to endOfGroup(0), or the default text if there is none.
     */
    public synchronized String matchedText() {
        if (this.input == null || result == null)
            return defaultText;

        int end = result.endOfGroup(0);
        if (end <= 0)
            return defaultText;

        if (this.input instanceof char[]) {
            char[] tmpInput = (char[])this.input;
            if (end > tmpInput.length)
                end = tmpInput.length;
            return new String(tmpInput, matchStart, end - matchStart);
        } else if (this.input instanceof String) {
            String tmpInput = (String)this.input;
            if (end > tmpInput.length())
                end = tmpInput.length();
            return tmpInput.substring(matchStart, end);
        }

        return defaultText;
    }

    /**
     * Returns the input from its start offset up to endOfGroup(0), or null if there is none.
     */
    public synchronized char[] matchedChars() {
        char[] charArray;

        if (this.input == null || result == null)
            return null;

        int end = result.endOfGroup(0);
        if (end <= 0)
            return null;

        if (this.input instanceof char[]) {
            char[] tmpInput = (char[])this.input;
            if (end >= tmpInput.length)
                end = tmpInput.length;
            charArray = new char[end - matchStart];
            System.arraycopy(tmpInput, matchStart, charArray, 0, charArray.length);
            return charArray;
        } else if (this.input instanceof String) {
            String tmpInput = (String)this.input;
            if (end >= tmpInput.length())
                end = tmpInput.length();
            charArray = new char[end - matchStart];
            tmpInput.getChars(matchStart, end, charArray, 0);
            return charArray;
        }

        return null;
    }


    public synchronized Vector split(String text) {
        return splitWithPattern(defaultSplitPattern, text);
    }

    public synchronized Vector splitWithPattern(String pattern, String text) {
        return splitWithLimit(pattern, text, 0);
    }

    public synchronized Vector splitWithLimit(String pattern, String text, int limit) {
        MatchResult subResult = null;
        Vector v = new Vector(20);
        Describable splittingExpr = compile(pattern);
        CharInput splitCharInput = new CharInput(text);
        String component;
        int matchLen;

        matchLen = 0;

        while((--limit != 0) && engine.match(splitCharInput, splittingExpr)) {
            subResult = engine.getResult();

            component = text.substring(matchLen, subResult.endOfGroup(0));
            v.addElement(component);
            int groupCt = subResult.groupCount();

            if (groupCt > 1) {
                for (int subgroup=1; subgroup<groupCt; ++subgroup) {
                    component = subResult.group(subgroup);
                    if(component != null && component.length() > 0)
                        v.addElement(component);
                }
            }
            matchLen = subResult.groupOffset(0);
        }

        component = text.substring(matchLen, text.length());
        v.addElement(component);

        result = subResult;

        return v;
    }

    public synchronized void splitInto(List container, String pattern, String text) {
        splitIntoWithLimit(container, pattern, text, 0);
    }

    public synchronized void splitIntoWithLimit(List container, String pattern, String text, int limit) {
        MatchResult subResult = null;
        Describable splittingExpr = compile(pattern);
        CharInput splitCharInput = new CharInput(text);
        String component;
        int matchLen;

        matchLen = 0;

        while((--limit != 0) && engine.match(splitCharInput, splittingExpr)) {
            subResult = engine.getResult();

            component = text.substring(matchLen, subResult.endOfGroup(0));
            container.add(component);
            int groupCt = subResult.groupCount();

            if (groupCt > 1) {
                for (int subgroup=1; subgroup<groupCt; ++subgroup) {
                    component = subResult.group(subgroup);
                    if(component != null && component.length() > 0)
                        container.add(component);
                }
            }
            matchLen = subResult.groupOffset(0);
        }

        component = text.substring(matchLen, text.length());
        container.add(component);

        result = subResult;

        return;
    }

    public synchronized String substitute(String pattern, String text) {
        boolean unescaped;
        int len, patternStart;
        char delim;
        char[] subst;
        CompiledPattern compiledPattern;
        Object o;

        unescaped = true;

        // Check the cached patterns for a matching pattern.
        o = cache.get(pattern);
        cached: {
            if (o != null) {
                try {
                    compiledPattern = (CompiledPattern)o;
                } catch (ClassCastException ex) {
                    // A cached entry of another kind is ignored and the expression is parsed anew.
                    break cached;
                }

                String ret = Substituter.substitute(engine, compiledPattern.program,
                                compiledPattern.spec, text, compiledPattern.flags);
                result = engine.getResult();
                return ret;
            }
        }

        // Get a char[] copy of the pattern for faster processing
        subst = pattern.toCharArray();

        // Make sure the pattern is a valid expression.
        if ((subst.length < 4) || (subst[0] != 's') || Character.isLetterOrDigit(subst[1]) || (subst[1] == '-'))
            throw new PatternSyntaxException(patternErrorPrefix + pattern);

        delim = subst[1];             // Delimiters such as "/"
        patternStart = 2;
        len = subst.length;
        int patternEnd = -1;           // Position of the delimiter ending the pattern
        int replacementEnd = -1;           // Position of the delimiter ending the replacement

        // Search for the next delimiter
        for (int startPos=patternStart; startPos<len; ++startPos) {
            if (subst[startPos] == '\\')
                unescaped = !unescaped;
            else if ((subst[startPos] == delim) && unescaped) {
                patternEnd = startPos;
                break;
            } else if (!unescaped)
                unescaped = true;      // Last char was a '\', we flip to true
        }

        // A replacement part has to follow the pattern delimiter.
        if ((patternEnd == -1) || (patternEnd == len-1))
            throw new PatternSyntaxException(patternErrorPrefix + pattern);

        // Check for the final delimiter
        int escapes;
        escapes = 0;
        unescaped = true;

        StringBuffer replacement = new StringBuffer(len - patternEnd);

        for (int startPos=patternEnd+1; startPos<len; ++startPos) {
            if (subst[startPos] == '\\') {
                escapes ^= 1;
                if ((escapes != 0) && (startPos+1 < len) && (subst[startPos+1] == delim)) {
                    // An escaped delimiter that is not the last one is kept in the replacement.
                    if (!(pattern.lastIndexOf(delim, len-1) == startPos+1)) {
                        unescaped = false;
                        continue;
                    }
                }
            } else if ((subst[startPos] == delim) && unescaped) {
                replacementEnd = startPos;
                break;
            } else {
                escapes = 0;
                unescaped = true;
            }

            replacement.append(subst[startPos]);
        }

        if(replacementEnd == -1)
            throw new PatternSyntaxException(patternErrorPrefix + pattern);

        // Parse the flags
        int options = 0;
        int replacementMode=0;
        int numSubsts = 1;

        if (delim == '\'')
            replacementMode = -1;

        for (int startPos=replacementEnd+1; startPos<len; ++startPos) {
            switch(subst[startPos]) {
                case 's':
                    options |= 0x10;
                    break;

                case 'm':
                    options |= 8;
                    break;

                case 'i':
                    options |= 1;
                    break;

                case 'x':
                    options |= 0x20;
                    break;

                case 'g':
                    numSubsts = -1;
                    break;

                case 'o':
                    replacementMode = 1;
                    break;

                default:
                    throw new PatternSyntaxException(optionErrorPrefix + subst[startPos]);
            }
        }

        // Compile the regular expressions
        Describable pattProg = cacheFactory.compileWithFlags(new String(subst, patternStart, patternEnd - patternStart), options);
        ReplacementSpec spec = new ReplacementSpec(replacement.toString(), replacementMode);
        compiledPattern = new CompiledPattern(pattProg, spec, numSubsts);

        // Cache the pattern
        cache.put(pattern, compiledPattern);

        String ret = Substituter.substitute(engine, pattProg, spec, text, numSubsts);
        result = engine.getResult();
        return ret;
    }

    /**
     * Returns the same as toString() called on the last match result, or the default text if there is none.
     */
    public synchronized java.lang.String toString() {
        return result == null ? defaultText : result.toString();
    }

    /**
     * Decodes an XOR-obfuscated string.
     *
     * @param encodedString Encoded string
     */
    private static String decode(String encodedString) {
        int i;
        int maxIndex = encodedString.length();
        char[] dbuffer = new char[maxIndex];

        for(i = 0; i < maxIndex; ++i)
            dbuffer[i] = (char)(encodedString.charAt(i) ^ (char)0xfffea2fc);

        return new String(dbuffer);
    }

    static {
        reservedText = decode(reservedText);
        reservedString = decode(reservedString);
        optionErrorPrefix = decode(optionErrorPrefix);
        defaultSplitPattern = decode(defaultSplitPattern);
        defaultText = decode(defaultText);
        flagsErrorPrefix = decode(flagsErrorPrefix);
        patternErrorPrefix = decode(patternErrorPrefix);
        patternSpec = decode(patternSpec);
    }
}
