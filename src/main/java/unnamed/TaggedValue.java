/*
 * Holds a text, an index and a value of any type as public mutable fields.
 */
package unnamed;

public class TaggedValue {
	public String text;

	public int index;

	public Object value;
}
