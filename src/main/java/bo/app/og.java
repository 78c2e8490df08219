/*
 * Runs a block and, if it throws an Exception, logs it at error priority under the given object
 * instead of letting it propagate.
 */
package bo.app;

import com.braze.support.BrazeLogger;

import functions.ComposeNodeFactory;

public abstract class og {

    public static final void a(
            Object object, ComposeNodeFactory block) {

        try {
            block.invoke();
        } catch (Exception ex) {
            BrazeLogger.INSTANCE.brazelog(
                    object,
                    BrazeLogger.Priority.E,
                    ex,
                    new ng(object)
            );
        }
    }
}
