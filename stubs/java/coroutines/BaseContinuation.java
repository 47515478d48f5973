// Stand-in for kotlin-stdlib's BaseContinuationImpl, handing on to the stdlib's own class.
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

public abstract class BaseContinuation extends BaseContinuationImpl {
    public BaseContinuation(Continuation completion) {
        super(completion);
    }
}
