/*
 * Runs RegexProgram patterns over char arrays, CharInput windows or strings. Each success is
 * stored as a SpanIndex, whose group offsets are relative to the start of the match. The CharInput
 * form also moves the input's position and sets its mark, so repeated calls step through
 * successive matches.
 */
package unnamed;

import java.nio.CharBuffer;
import java.util.regex.Matcher;

/**
 * Matches compiled programs against input and keeps the last match.
 */
final class RegexEngine {
    private SpanIndex result;

    /**
     * Finds the first match anywhere in the input.
     */
    boolean match(char[] input, Describable program) {
        Matcher matcher = matcher(program, CharBuffer.wrap(input));
        // found always returns true; it is called only to record the match.
        return matcher.find() && found(matcher, 0);
    }

    /**
     * Finds the next match from the input's position up to its limit, moves the position past it and marks it.
     */
    boolean match(CharInput input, Describable program) {
        int start = input.getStart();
        // A position past the limit ends the search, but a position equal to the limit can still
        // yield an empty match.
        if (input.getPosition() > input.getLimit())
            return false;
        // The buffer starts at the input's start, so the matcher's offsets are relative to it.
        // find therefore takes the position minus start, and start is added back to the results.
        Matcher matcher = matcher(program, CharBuffer.wrap(input.getChars(), start, input.length()));
        if (!matcher.find(input.getPosition() - start))
            return false;
        found(matcher, start);
        int end = start + matcher.end();
        // After an empty match, the position moves one further so the next call does not find the
        // same empty match again: an empty match at 5 sets the position to 6.
        input.setPosition(matcher.end() > matcher.start() ? end : end + 1);
        // The mark holds the absolute start and end of the match within the char array.
        input.setMark(start + matcher.start(), end);
        return true;
    }

    /**
     * Tells whether the whole string matches.
     */
    boolean matches(String input, Describable program) {
        Matcher matcher = matcher(program, input);
        return matcher.matches() && found(matcher, 0);
    }

    MatchResult getResult() {
        return result;
    }

    private static Matcher matcher(Describable program, CharSequence text) {
        // The cast requires every program passed in to be a RegexProgram.
        return ((RegexProgram) program).pattern.matcher(text);
    }

    private boolean found(Matcher matcher, int offset) {
        // For a match at 10 to 15 with group 1 at 12 to 14, the base offset is 10 plus offset, and
        // group 1 is stored as 2 and 4.
        SpanIndex span = new SpanIndex(matcher.groupCount() + 1);
        span.baseOffset = offset + matcher.start();
        span.text = matcher.group();
        for (int i = 0; i <= matcher.groupCount(); i++) {
            // A group that took no part in the match has start -1, and both of its offsets are
            // stored as -1.
            boolean took = matcher.start(i) >= 0;
            span.startOffsets[i] = took ? matcher.start(i) - matcher.start() : -1;
            span.endOffsets[i] = took ? matcher.end(i) - matcher.start() : -1;
        }
        result = span;
        return true;
    }
}
