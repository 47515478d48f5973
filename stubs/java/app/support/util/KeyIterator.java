// Stand-in for Play services measurement's iterator over the keys of its event parameters.
package app.support.util;

import java.util.Iterator;

public final class KeyIterator implements Iterator<String> {
    public Iterator<String> keys;

    @Override
    public boolean hasNext() {
        return keys.hasNext();
    }

    @Override
    public String next() {
        return keys.next();
    }
}
