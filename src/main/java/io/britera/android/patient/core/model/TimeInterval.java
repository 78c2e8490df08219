/*
 * Pairs a count with a TimeUnit in final fields, and the factories fix the unit. toMillis converts
 * through TimeUnit.toMillis, so ofMinutes(2) gives 120000 and ofSeconds(3) gives 3000. Results
 * beyond the long range are clamped by TimeUnit to Long.MAX_VALUE or Long.MIN_VALUE.
 */
package io.britera.android.patient.core.model;

import java.util.concurrent.TimeUnit;

public final class TimeInterval {
    private final TimeUnit timeUnit;
    private final long value;
    public TimeInterval(long value, TimeUnit timeUnit) {
        this.value = value;
        this.timeUnit = timeUnit;
    }
    public static TimeInterval ofMilliseconds(long value) {
        return new TimeInterval(value, TimeUnit.MILLISECONDS);
    }
    public static TimeInterval ofMinutes(long value) {
        return new TimeInterval(value, TimeUnit.MINUTES);
    }
    public static TimeInterval ofSeconds(long value) {
        return new TimeInterval(value, TimeUnit.SECONDS);
    }
    public static TimeInterval zero() {
        return new TimeInterval(0, TimeUnit.MILLISECONDS);
    }
    public TimeUnit getTimeUnit() {
        return this.timeUnit;
    }
    public long getValue() {
        return this.value;
    }
    /**
     * A null unit passed to the public constructor makes this throw NullPointerException.
     */
    public long toMillis() {
        return this.timeUnit.toMillis(this.value);
    }
}
