/*
 * Static string helper that does literal, non-regex replacement through repeated indexOf scans.
 */
package unnamed;

public class StringUtil {

    /**
     * replaces every occurrence of find in the input with replace
     */
    public static String replaceAll(String in, String find, String replace) {
        StringBuffer out = new StringBuffer(in.length() * 2);
        int limit;
        int offset = 0;
        char[] input = in.toCharArray();
        while ((limit = in.indexOf(find, offset)) >= 0) {
            out.append(input, offset, limit - offset);
            out.append(replace);
            // Each search resumes just past the previous match, so matches never overlap and
            // inserted text is never rescanned. For example, replaceAll("aaa", "aa", "b") gives
            // "ba".
            offset = limit + find.length();
        }
        out.append(input, offset, input.length - offset);
        return out.toString();
    }

}
