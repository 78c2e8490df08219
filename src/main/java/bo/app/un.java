/*
 * Comparator that ranks l80 instances by field b through ComparisonUtils.compareValues; both
 * arguments must be l80.
 */
package bo.app;

import comparison.ComparisonUtils;

import java.util.Comparator;

public final class un implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return ComparisonUtils.compareValues(((l80) first).b, ((l80) second).b);
    }
}
