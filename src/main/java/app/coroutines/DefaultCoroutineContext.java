package app.coroutines;

import kotlin.coroutines.f_2;

/**
 * Shared singleton with no instance state, so reuse INSTANCE rather than constructing new ones.
 */
public final class DefaultCoroutineContext implements f_2 {
    public static final DefaultCoroutineContext INSTANCE = new DefaultCoroutineContext();
}
