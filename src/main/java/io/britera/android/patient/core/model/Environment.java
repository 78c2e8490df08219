/*
 * Enumerates deployment environments and holds one process-wide current value, Dev until
 * setCurrent changes it; the static field is plain and has no synchronization.
 */
package io.britera.android.patient.core.model;

public enum Environment {
    Local, Dev, Testing, Staging, Prod;
    private static Environment current = Dev;

    public static Environment getCurrent() {
        return current;
    }

    public static void setCurrent(Environment current) {
        Environment.current = current;
    }
}
