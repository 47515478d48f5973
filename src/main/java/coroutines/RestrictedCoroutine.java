/*
 * Base continuation for restricted suspension: construction throws IllegalArgumentException unless
 * the completion's context is exactly EmptyCoroutineContext.INSTANCE, and the final getContext
 * always returns that same instance.
 */
package coroutines;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

public abstract class RestrictedCoroutine extends BaseContinuationImpl {
    public RestrictedCoroutine(Continuation coroutine) {
        super(coroutine);
        if (coroutine.getContext() != EmptyCoroutineContext.INSTANCE)
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

}
