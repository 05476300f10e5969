/*
 * Returns the JVM's single shared instance of an equal string, so interned strings can be compared
 * with ==.
 */
package unnamed;

/**
 * Keeps one copy of each string.
 */
class InternedString {
	static String intern(String s) {
		return s.intern();
	}
}
