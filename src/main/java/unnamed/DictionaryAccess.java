/*
 * Abstract view over a named Dictionary, with key lookup, length and removal left to subclasses;
 * Plugin.createHandler receives one.
 */
package unnamed;

import java.util.Dictionary;

public abstract class DictionaryAccess {

    public abstract String getName();

    public abstract Dictionary getTable();

    public abstract int indexOf(String key);

    public abstract Dictionary getDictionary();

    public abstract int lengthOf(String key);

    public abstract void remove(String key);

}
