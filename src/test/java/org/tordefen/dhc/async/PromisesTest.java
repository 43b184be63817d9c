/*
 * JUnit tests for the promise helpers in Promises and for WritableStream. DeferredImpl instances
 * are resolved by hand, one at a time, so the tests can check state between steps. They cover
 * combining and joining promises, mapping and recovery on rejection, single settlement, and a
 * stream that buffers values, closes once and then refuses writes. Each outcome is read back
 * through Promises.get or the deferred's error and state.
 */
package org.tordefen.dhc.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.tordefen.dhc.async.impl.DeferredImpl;
import org.tordefen.dhc.async.impl.WritableStream;
import org.tordefen.dhc.utils.Function;
import org.tordefen.dhc.utils.FunctionalUtils;

class PromisesTest {

    @Test
    void combineKeepsInputOrderAndAllRejectsWithTheFirstRejection() {
        Deferred<String> first = new DeferredImpl<String>();
        Deferred<String> second = new DeferredImpl<String>();
        // combine is built before either input settles. Resolving second first shows the result
        // waits for all inputs and still lists them in input order: a, then b.
        Promise<List<String>> combined = Promises.combine(Arrays.asList(first.promise(), second.promise()));
        second.resolve("b");
        // Only one of the two inputs has settled, so the combined promise must not be done yet.
        assertFalse(combined.isDone());
        first.resolve("a");
        assertEquals(Arrays.asList("a", "b"), Promises.get(combined));

        IllegalStateException error = new IllegalStateException("first");
        // all takes mixed arguments: two rejected promises and the plain value "value". The
        // assertion expects the first error instance, not the second.
        Promise<Void> all = Promises.all(Promises.reject(error), Promises.reject(new IllegalStateException("second")), "value");
        assertSame(error, all.getDeferred().getError());
        // Calling Promises.get on a promise that never settled is expected to throw
        // IllegalArgumentException rather than block.
        assertThrows(IllegalArgumentException.class, () -> Promises.get(new DeferredImpl<String>().promise()));
        // A deferred settles only once, so resolving it again throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> first.resolve("again"));
    }

    @Test
    void flatMapAndRecoveryFollowTheOutcome() {
        Deferred<Integer> deferred = new DeferredImpl<Integer>();
        Promise<String> mapped = deferred.promise().flatMap(new Function<Integer, Promise<String>>() {
            @Override
            public Promise<String> apply(Integer input) {
                if (input < 0) {
                    // An exception thrown inside the mapping function becomes the rejection of
                    // mapped; it does not escape from resolve.
                    throw new IllegalArgumentException("negative");
                }
                return Promises.of("n=" + input);
            }
        });
        // The error is read right after resolve with no waiting, so the mapping is expected to
        // have run by then.
        deferred.resolve(-1);
        assertEquals("negative", mapped.getDeferred().getError().getMessage());
        // recoverOnReject turns the rejection into the given value.
        assertEquals("recovered", Promises.get(mapped.recoverOnReject("recovered")));
        assertEquals("n=2", Promises.get(Promises.of(2).flatMap(new Function<Integer, Promise<String>>() {
            @Override
            public Promise<String> apply(Integer input) {
                return Promises.of("n=" + input);
            }
        })));
    }

    @Test
    void writableStreamBuffersUntilAConsumerComesAndKeepsTheFirstClose() {
        WritableStream<String> stream = new WritableStream<String>();
        // "a" arrives before any consumer exists, and the final check expects forEach to deliver
        // it once attached.
        stream.accept("a");
        final List<String> seen = new ArrayList<String>();
        stream.forEach(new FunctionalUtils.Consumer<String>() {
            @Override
            public void consume(String value) {
                seen.add(value);
            }
        });
        stream.accept("b");
        stream.close();
        // A second close, this time with an error, is expected to change nothing: closePromise
        // stays SUCCESS.
        stream.close(new IllegalStateException());
        assertEquals(Arrays.asList("a", "b"), seen);
        assertTrue(stream.closePromise().getDeferred().getState() == Deferred.State.SUCCESS);
        // Once closed, the stream rejects further values with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> stream.accept("c"));
        // asList, called after close, is expected to hold nothing, even though a and b passed
        // through the stream to the forEach consumer.
        assertTrue(Promises.get(stream.asList()).isEmpty());
    }
}
