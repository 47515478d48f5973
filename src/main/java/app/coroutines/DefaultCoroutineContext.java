/*
 * Provides one shared instance, INSTANCE, that can serve as a CoroutineContext key.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;

public final class DefaultCoroutineContext implements CoroutineContext.Key {
    public static final DefaultCoroutineContext INSTANCE = new DefaultCoroutineContext();
}
