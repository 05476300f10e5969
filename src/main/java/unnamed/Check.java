/*
 * Assertion helpers: checkNotNull and check route a false condition to fail, which throws the
 * unchecked AssertFailure carrying the message.
 */
package unnamed;

/**
 * validation checks
 */
public class Check {

    public static void checkNotNull(Object v, String s) {
        check(v != null, s);
    }

    public static void check(boolean v, String s) {
        if (!v)
            fail(s);
    }

    public static void fail(String message) {
        throw new AssertFailure(message);
    }

}
