/*
 * Value object that pairs a rate limit's capacity with its refill rate, with equality and hashing
 * based on both fields.
 */
package bo.app;

import common.BuilderUtils;

/**
 * Configuration for a given rate limit endpoint.
 */
public final class f90 {
    // Capacity
    public final int a;
    // Refill rate
    public final int b;

    public f90(int capacity, int refillRate) {
        this.a = capacity;
        this.b = refillRate;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof f90)) {
            return false;
        }
        f90 config = (f90) other;
        if (a != config.a) {
            return false;
        }
        return b == config.b;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 * capacity + refillRate; for example, capacity 10 and rate 2 give 312.
        int result = Integer.hashCode(a) * 31;
        return Integer.hashCode(b) + result;
    }

    @Override
    public final String toString() {
        return BuilderUtils.appendInt(new StringBuilder("RateLimitEndpointConfig(capacity=").append(a).append(", refillRate="), b,
                ')');
    }
}
