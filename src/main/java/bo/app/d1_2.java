/*
 * Forwards a key and a string value to BuilderUtils.appendPair and returns its result.
 */
package bo.app;

import common.BuilderUtils;

public abstract class d1_2 {

    public static String a(StringBuilder stringBuilder, String key, String value) {
        return BuilderUtils.appendPair(stringBuilder, key, value);
    }
}
