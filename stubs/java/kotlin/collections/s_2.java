// Stand-in for a renamed kotlin-stdlib facade: listOf(element).
package kotlin.collections;

import java.util.Collections;
import java.util.List;

public final class s_2 {
    public static <T> List<T> f(T element) {
        return Collections.singletonList(element);
    }
}
