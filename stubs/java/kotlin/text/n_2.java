// Stand-in for a renamed kotlin-stdlib facade: equality of two nullable strings.
package kotlin.text;

import java.util.Objects;

public final class n_2 {
    public static boolean c(String a, String b) {
        return Objects.equals(a, b);
    }
}
