/*
 * Unit tests pinning down the project's Optional. They cover creation from null, defaults, map
 * turning a null result into absent and never running on absent, fallbacks, collecting present
 * values, type filtering, side-effect hooks, and the exceptions thrown by get, getOrThrow and
 * of(null).
 */
package com.nortadex.britera.framework.core.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionalTest {

    @Test
    public void absentValuesShortCircuitAndPresentOnesFlow() {
        assertTrue(Optional.fromNullable(null).isAbsent());
        assertEquals("x", Optional.<String>absent().or("x"));
        assertNull(Optional.absent().orNull());
        // A mapper that returns null yields absent rather than a present null.
        assertTrue(Optional.of("a").map(s -> null).isAbsent());
        assertEquals(Integer.valueOf(2), Optional.of("ab").map(String::length).get());
        assertTrue(Optional.<String>absent().map(s -> { fail("mapped an absent value"); return s; }).isAbsent());
        // onAbsentReturn uses its supplier only when the Optional is absent; a present value is
        // kept, as the next line shows.
        assertEquals("b", Optional.<String>absent().onAbsentReturn(() -> Optional.of("b")).get());
        assertEquals("a", Optional.of("a").onAbsentReturn(() -> Optional.of("b")).get());
        // Absent entries are dropped and order is kept: [1, absent, 3] gives [1, 3].
        assertEquals(Arrays.asList(1, 3), Optional.presentInstancesAsList(
                Arrays.asList(Optional.of(1), Optional.<Integer>absent(), Optional.of(3))));
    }

    @Test
    public void typeChecksSideEffectsAndFailures() {
        Optional<Throwable> error = Optional.of(new IllegalStateException("x"));
        // toType keeps the value when it is an instance of the class, including supertypes:
        // IllegalStateException is a RuntimeException but not an IOException.
        assertTrue(error.toType(RuntimeException.class).isPresent());
        assertFalse(error.toType(java.io.IOException.class).isPresent());
        AtomicInteger runs = new AtomicInteger();
        // The hooks chain. Present adds 1 and absent adds 1000, totalling 1001, which shows the
        // callbacks adding 10 and 100 never ran.
        Optional.of(1).doOnPresent(v -> runs.addAndGet(v)).doOnAbsent(() -> runs.addAndGet(10));
        Optional.absent().doOnPresent(v -> runs.addAndGet(100)).doOnAbsent(() -> runs.addAndGet(1000));
        assertEquals(1001, runs.get());
        try {
            Optional.absent().get();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            // getOrThrow throws the exact exception it was given, here a checked IOException.
            Optional.absent().getOrThrow(new java.io.IOException("none"));
            fail();
        } catch (java.io.IOException expected) {
            assertEquals("none", expected.getMessage());
        }
        try {
            // of rejects null with NullPointerException; fromNullable is the entry point that
            // accepts null.
            Optional.of(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
