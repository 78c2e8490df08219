/*
 * Singleton whose toString prints kotlin.Unit; the invoke callbacks above return it.
 */
package j2;

public final class p_2 {
    public static final p_2 a = new p_2();

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
