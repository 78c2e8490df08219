/*
 * Passes a key and a char to BuilderUtils.appendChar and returns its string.
 */
package bo.app;

import common.BuilderUtils;

public abstract class h1_2 {

    public static String a(StringBuilder stringBuilder, String key, char ch) {
        return BuilderUtils.appendChar(stringBuilder, key, ch);
    }
}
