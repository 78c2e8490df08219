/*
 * Stores the settings for an exponential backoff and reports them through toString: maximum,
 * minimum and default flush intervals in milliseconds, a scale factor, and a seeded random
 * generator. No sleep duration is computed or written here, so f keeps its default of zero unless
 * a caller assigns it.
 */
package bo.app;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import kotlin.random.XorWowRandom;

import random.RandomSource;

public final class ax {
    // Default normal flush interval in ms
    public static final int g = (int)TimeUnit.SECONDS.toMillis(45);
    // Last sleep duration in ms; non-zero while backing off
    public int f;
    // Max sleep duration in ms
    public final int a;
    // Default normal flush interval in ms
    public final int b;
    // Min sleep duration in ms
    public final int c;
    // Scale factor
    public final int d;
    // Random sleep duration generator
    public final RandomSource e;

    /**
     * Fills the default flush interval with g, which is 45 seconds, i.e. 45000 ms.
     */
    public ax(int maxSleepDurationMs, int minSleepDurationMs, int scaleFactor) {
        this(maxSleepDurationMs, g, minSleepDurationMs, scaleFactor);
    }

    public ax(int maxSleepDurationMs, int defaultNormalFlushIntervalMs, int minSleepDurationMs, int scaleFactor) {
        super();
        this.a = maxSleepDurationMs;
        this.b = defaultNormalFlushIntervalMs;
        this.c = minSleepDurationMs;
        this.d = scaleFactor;
        // The low and high 32 bits of the uptime in milliseconds become the generator's two seed
        // ints, so instances built at different uptimes usually get different sequences.
        long start = SystemClock.uptimeMillis();
        this.e = (RandomSource)new XorWowRandom((int)start, (int)(start >> 32));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ExponentialBackoffStateProvider(");
        sb.append("maxSleepDurationMs=");
        sb.append(this.a);
        sb.append(", ");
        sb.append("defaultNormalFlushIntervalMs=");
        sb.append(this.b);
        sb.append(", ");
        sb.append("minSleepDurationMs=");
        sb.append(this.c);
        sb.append(", ");
        sb.append("scaleFactor=");
        sb.append(this.d);
        sb.append(", ");
        sb.append("randomSleepDurationGenerator=");
        sb.append(this.e);
        sb.append(", ");
        sb.append("lastSleepDurationMs=");
        sb.append(this.f);
        sb.append(", ");
        sb.append("isBackingOff=");
        // Backing off is reported exactly when f is non-zero; for example, f = 2000 prints
        // isBackingOff=true and f = 0 prints false.
        sb.append(this.f != 0);
        sb.append(')');
        return sb.toString();
    }
}
