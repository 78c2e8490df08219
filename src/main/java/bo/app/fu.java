/*
 * Orders l80 objects by their b field; any other argument type fails the cast.
 */
package bo.app;

import comparison.ComparisonUtils;

import java.util.Comparator;

public final class fu implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonUtils.compareValues(((l80) first).b, ((l80) second).b);
    }
}
