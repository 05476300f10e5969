/*
 * Checks Perl-style s/// substitution through PatternMatcher: flags, delimiters, group access
 * after a match and rejected syntax. It then tests the compiled-pattern cache, LruCache eviction
 * and the quoting and replacing helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class PatternTest {

    @Test
    public void substitutesPerlStyle() {
        PatternMatcher matcher = new PatternMatcher();
        assertEquals("f00 b00", matcher.substitute("s/o/0/g", "foo boo"));
        // Without g only the first match is replaced.
        assertEquals("f0o boo", matcher.substitute("s/o/0/", "foo boo"));
        assertEquals("host at me!", matcher.substitute("s/(\\w+)@(\\w+)/$2 at $1/", "me@host!"));
        // A backslash keeps $1 literal.
        assertEquals("[$1]", matcher.substitute("s/(\\w+)@(\\w+)/[\\$1]/", "me@host"));
        assertEquals("x-x", matcher.substitute("s/ABC/x/gi", "abc-ABC"));
        // With ' as the delimiter the replacement isn't interpolated.
        assertEquals("$1", matcher.substitute("s'(a)'$1'", "a"));
        // An escaped slash in the pattern or in the replacement is a literal slash, not a
        // delimiter.
        assertEquals("a_b", matcher.substitute("s/\\//_/g", "a/b"));
        assertEquals("a/b", matcher.substitute("s/-/\\//g", "a-b"));
        // x* matches empty before a, before b and at the end, which gives three dots.
        assertEquals(".a.b.", matcher.substitute("s/x*/./g", "ab"));
        // ^ anchors to the start even with g, so only the first a changes.
        assertEquals("xaa", matcher.substitute("s/^a/x/g", "aaa"));

        // with o the replacement is interpolated once, and the cached spec keeps it
        assertEquals("[a][a]", matcher.substitute("s/(\\w)/[$1]/go", "ab"));
        assertEquals("[a]", matcher.substitute("s/(\\w)/[$1]/go", "c"));

        // group and lengthOfGroup read the last match, and groupCount of 3 counts group 0 along
        // with the two captures.
        assertEquals("axd", matcher.substitute("s/(b)(c)/x/", "abcd"));
        assertEquals("b", matcher.group(1));
        assertEquals("c", matcher.group(2));
        assertEquals(1, matcher.lengthOfGroup(2));
        assertEquals(3, matcher.groupCount());

        // A missing leading s, the unknown flag q, a missing closing delimiter and an unbalanced
        // group all throw PatternSyntaxException.
        for (String bad : new String[] {"x/a/b/", "s/a/b/q", "s/a/b", "s/(/x/"})
            assertThrows(bad, PatternSyntaxException.class, () -> matcher.substitute(bad, "a"));
    }

    @Test
    public void cachesCompiledPatterns() throws Exception {
        // The same pattern and flags return the same compiled object, while flag 1 makes a
        // separate entry, so size is 2. A bad pattern throws CompileException from compileChecked
        // but PatternSyntaxException from compile.
        DefaultPatternCache cache = new DefaultPatternCache(4);
        Describable program = cache.compile("a+");
        assertSame(program, cache.compile("a+"));
        assertSame(program, cache.compileChecked("a+"));
        assertNotSame(program, cache.compileWithFlags("a+", 1));
        assertEquals(2, cache.size());
        assertEquals(4, cache.capacity());
        assertThrows(CompileException.class, () -> cache.compileChecked("("));
        assertThrows(PatternSyntaxException.class, () -> cache.compile("("));

        // Reading a makes it the most recent, so adding c evicts b. Putting a again updates and
        // refreshes it, so d evicts c.
        LruCache lru = new LruCache(2);
        lru.put("a", "1");
        lru.put("b", "2");
        assertEquals("1", lru.get("a"));
        lru.put("c", "3");
        assertNull(lru.get("b"));
        assertNotNull(lru.get("a"));
        lru.put("a", "4");
        lru.put("d", "5");
        assertNull(lru.get("c"));
        assertEquals("4", lru.get("a"));
        assertEquals(2, lru.size());
    }

    @Test
    public void quotesEscapesAndReplacesText() {
        // quote leaves plain words alone. It uses double quotes unless the text holds one, and
        // single quotes then. quoteWith doubles the quote character, and escapeWith puts a
        // backslash before it.
        assertEquals("plain", TextUtil.quote("plain"));
        assertEquals("\"a b\"", TextUtil.quote("a b"));
        assertEquals("\"it's\"", TextUtil.quote("it's"));
        assertEquals("'say \"hi\"'", TextUtil.quote("say \"hi\""));
        assertEquals("'a''b'", TextUtil.quoteWith("a'b", '\''));
        assertEquals("\"a\\\"b\\\"\"", TextUtil.escapeWith("a\"b\"", '"'));
        assertEquals("mixed", TextUtil.lowerCase("MiXed"));
        // Both replaceAll helpers treat the dot literally, not as a pattern.
        assertEquals("a::b::", TextUtil.replaceAll("a.b.", ".", "::"));
        assertEquals("a::b::", StringUtil.replaceAll("a.b.", ".", "::"));
    }
}
