/*
 * Expands replacement text against a match.
 */
package unnamed;

/**
 * The replacement part of a substitution. In mode 0, $1 to $9 stand for groups and a backslash takes
 * the next character as it is; in mode -1 the text stands as it is; in mode 1 the text is interpolated
 * at the first substitution and reused after.
 */
final class ReplacementSpec {
    final String text;
    final int mode;
    private String interpolated;

    ReplacementSpec(String text, int mode) {
        this.text = text;
        this.mode = mode;
    }

    /**
     * Mode 0 expands the text anew for every match. With a positive mode, the first expansion is
     * cached and returned for every later match, whatever its groups hold.
     */
    String expand(MatchResult match) {
        if (mode < 0)
            return text;
        if (interpolated != null)
            return interpolated;
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash that ends the text fails this test and is copied as an ordinary
            // character.
            if (c == '\\' && i + 1 < text.length()) {
                out.append(text.charAt(++i));
            } else if (c == '$' && i + 1 < text.length() && text.charAt(i + 1) >= '1' && text.charAt(i + 1) <= '9') {
                String group = match.group(text.charAt(++i) - '0');
                // A group that did not take part in the match adds nothing to the output.
                if (group != null)
                    out.append(group);
            } else {
                out.append(c);
            }
        }
        if (mode > 0)
            interpolated = out.toString();
        return out.toString();
    }
}
