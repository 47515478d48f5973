// Stand-in for a renamed kotlin-stdlib piece: the empty set.
package kotlin.collections;

import java.util.Collections;
import java.util.Set;

public final class B_2 {
    public static final Set<Object> a = Collections.emptySet();
}
