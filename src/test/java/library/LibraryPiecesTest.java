package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.compat.SuppressCompat;
import coroutines.RestrictedCoroutine;
import geometry.Bounds;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tasks.CallbackTask;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test
    public void rectContainsItsEdgesButOnlyOverlapsIntersect() {
        Bounds rect = new Bounds(0, 10, 0, 4);
        assertEquals(5.0, rect.getCenterX(), 0);
        assertEquals(2.0, rect.getCenterY(), 0);
        assertTrue(rect.contains(10, 4));
        assertFalse(rect.contains(10.5, 2));
        assertTrue(rect.intersects(new Bounds(9, 12, 3, 8)));
        assertFalse(rect.intersects(new Bounds(10, 12, 0, 4)));
        assertFalse(rect.intersects(new Bounds(0, 10, 4, 6)));
    }

    @Test
    public void suppressCompatAddsTheSuppressedException() {
        Exception cause = new Exception("cause");
        Exception second = new Exception("second");
        new SuppressCompat().addSuppressed(cause, second);
        assertSame(second, cause.getSuppressed()[0]);
    }

    /** A completion that records what it is resumed with. */
    private static Continuation<Object> completion(CoroutineContext context, List<Object> results) {
        return new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return context;
            }

            @Override
            public void resumeWith(Object result) {
                results.add(result);
            }
        };
    }

    @Test
    public void restrictedCoroutineRunsOnlyInTheEmptyContext() {
        List<Object> results = new ArrayList<>();
        RestrictedCoroutine coroutine = new RestrictedCoroutine(completion(EmptyCoroutineContext.INSTANCE, results)) {
            @Override
            protected Object invokeSuspend(Object result) {
                return "step after " + result;
            }
        };
        assertSame(EmptyCoroutineContext.INSTANCE, coroutine.getContext());
        coroutine.resumeWith("start");
        assertEquals(List.of("step after start"), results);

        CoroutineContext other = new AbstractCoroutineContextElement(new CoroutineContext.Key<AbstractCoroutineContextElement>() { }) { };
        assertThrows(IllegalArgumentException.class, () -> new RestrictedCoroutine(completion(other, results)) {
            @Override
            protected Object invokeSuspend(Object result) {
                return result;
            }
        });
    }

    @Test
    public void callbackTaskRunsItsTargetAndSkipsANullOneUnlessKindZero() {
        int[] runs = {0};
        new CallbackTask(() -> runs[0]++, 0).run();
        new CallbackTask(() -> runs[0]++, 1).run();
        assertEquals(2, runs[0]);
        new CallbackTask(null, 1).run();
        assertThrows(NullPointerException.class, () -> new CallbackTask(null, 0).run());
    }
}
