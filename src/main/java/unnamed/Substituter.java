/*
 * Copies input into a new buffer, replacing each match the engine finds with the spec expanded
 * from that match's result, up to count times.
 */
package unnamed;

/**
 * Replaces the matches of a program in a string.
 */
final class Substituter {

    /**
     * Replaces up to count matches (-1: all) by the expanded spec.
     */
    static String substitute(RegexEngine engine, Describable program, ReplacementSpec spec, String input, int count) {
        CharInput in = new CharInput(input);
        StringBuffer out = new StringBuffer(input.length());
        int copied = 0;
        while (count != 0 && engine.match(in, program)) {
            out.append(input, copied, in.getMarkStart());
            out.append(spec.expand(engine.getResult()));
            copied = in.getMarkEnd();
            // A negative count is never decremented, so -1 replaces until no match is left, while
            // 0 replaces nothing.
            if (count > 0)
                count--;
        }
        out.append(input, copied, input.length());
        return out.toString();
    }
}
