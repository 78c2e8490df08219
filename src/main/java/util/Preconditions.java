package util;

/**
 * Argument checks for request bodies: checkNotNull throws NullPointerException on null and
 * otherwise returns the reference it was given.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
