/*
 * Base for parsed attributes; AttributeTable.getAttribute finds entries by this name.
 */
package unnamed;

public abstract class Attribute {
	String name;

	Attribute(String name) {
		this.name = name;
	}
}
