/*
 * Lookup table from LazyThreadSafetyMode ordinal to switch case numbers 1 to 3; any slot that is
 * not assigned stays 0.
 */
package j2;

import kotlin.LazyThreadSafetyMode;

public abstract class e_2 {
    public static final int[] $SwitchMap$kotlin$LazyThreadSafetyMode;

    static {
        int[] mappings = new int[LazyThreadSafetyMode.values().length];
        // Separate NoSuchFieldError catches let a missing constant leave its slot 0 without
        // failing class initialisation.
        try {
            mappings[LazyThreadSafetyMode.SYNCHRONIZED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mappings[LazyThreadSafetyMode.PUBLICATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mappings[LazyThreadSafetyMode.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$kotlin$LazyThreadSafetyMode = mappings;
    }
}
