/*
 * Enumeration over an AttributedNode's values that yields only those the filter Binding accepts.
 * It reads one element ahead: advance scans forward from index to the next match and stores it in
 * next, with null marking the end. So hasMoreElements only tests next, and nextElement returns the
 * stored element before moving on.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class FilteredEnumeration implements Enumeration {

    Object next;
    int index;
    private final Binding filter;
    final AttributedNode owner;

    public Object nextElement() {
        if (next == null)
            throw new NoSuchElementException();
        Object prev = next;
        advance();
        return prev;
    }

    FilteredEnumeration(AttributedNode parent, Binding filter) {
        this.filter = filter;
        this.owner = parent;
        index = 0;
        advance();
    }

    public boolean hasMoreElements() {
        return next != null;
    }

    /**
     * The size is read again on each pass, so the scan stops at whatever count the node holds at
     * that moment.
     */
    void advance() {

        while (true) {
            if (index >= owner.values.size()) {
                next = null;
                return;
            }
            next = owner.get(index++);
            if (filter.isInstance(next))
                return;
        }

    }

}
