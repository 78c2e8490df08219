package com.nortadex.britera.framework.core.func;

/**
 * Argument and state checks that fail fast: checkNotNull throws NullPointerException and
 * checkState throws IllegalStateException.
 */
public final class Preconditions {

    private Preconditions() {
        throw new AssertionError("No instances.");
    }

    public static <T> T checkNotNull(final T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(final T reference, final String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static void checkState(final boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(final boolean expression, final String errorMessage) {
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * The message is built with String.format only when the check fails, so "%s" placeholders are
     * filled from errorMessageArgs.
     */
    public static void checkState(final boolean expression, final String errorMessageTemplate, final Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalStateException(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }
}
