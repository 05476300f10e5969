/*
 * Wraps a java.util.regex Pattern so that it can be used wherever a Describable is expected.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * A compiled pattern: its count is the number of its groups, group 0 included, and its label the pattern.
 */
final class RegexProgram implements Describable {
    final Pattern pattern;

    RegexProgram(Pattern pattern) {
        this.pattern = pattern;
    }

    public int getCount() {
        // A matcher on the empty string exposes the group count. For "(a)(b)" that count is 2, so
        // the result is 3.
        return pattern.matcher("").groupCount() + 1;
    }

    public String getLabel() {
        return pattern.pattern();
    }
}
