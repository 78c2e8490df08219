package util;

public final class BuilderUtils {
    private BuilderUtils() {
    }

    /** One step of a data-class hash: adds the flag's hash, then multiplies. */
    public static int combineHash(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }
}
