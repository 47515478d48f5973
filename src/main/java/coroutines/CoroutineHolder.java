/*
 * Holds static shared state: a singleton instance, a mutable current CacheEntry that starts null,
 * and a DEFAULT entry built from all-null arguments.
 */
package coroutines;

import org.jetbrains.annotations.NotNull;

import cache.CacheEntry;

public final class CoroutineHolder {
    public static CacheEntry current;
    @NotNull
    public static final CoroutineHolder INSTANCE;
    public static final CacheEntry DEFAULT;

    static {
        INSTANCE = new CoroutineHolder();
        DEFAULT = new CacheEntry(null, null, null);
    }

}
