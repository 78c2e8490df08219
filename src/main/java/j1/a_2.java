/*
 * Shared singleton a. Its equals accepts itself or any a_2 and then combines five j.g checks on
 * null pairs. Its hashCode hashes a constant array, so every instance has the same hash.
 */
package j1;

import W0.j;
import java.util.Arrays;

public final class a_2 {
    public static final a_2 a = new a_2();

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof a_2)) {
            return false;
        }
        ((a_2) o).getClass();
        return j.g(null, null) && j.g(null, null) && j.g(null, null) && j.g(null, null) && j.g(null, null);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
