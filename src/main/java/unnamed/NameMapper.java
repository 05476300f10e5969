/*
 * Single-method contract that turns a key into a mapped value.
 */
package unnamed;

public interface NameMapper
    {
    public Object map(Object key);
    }
