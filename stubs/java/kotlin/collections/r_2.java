// Stand-in for a renamed kotlin-stdlib facade: setOf(element).
package kotlin.collections;

import java.util.Collections;
import java.util.Set;

public final class r_2 {
    public static <T> Set<T> a(T element) {
        return Collections.singleton(element);
    }
}
