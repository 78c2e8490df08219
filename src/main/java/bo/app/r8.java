/*
 * Coroutine exception handler that logs each uncaught throwable at error priority, tagged with
 * BrazeCoroutineScope.INSTANCE.
 */
package bo.app;

import com.braze.coroutine.BrazeCoroutineScope;
import com.braze.support.BrazeLogger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.t;

public final class r8
        extends AbstractCoroutineContextElement
        implements CoroutineExceptionHandler {

    public r8(t key) {
        super(key);
    }

    /**
     * Unlike d90, this handler sends nothing to a reporter and does not catch failures that occur
     * during logging.
     */
    @Override
    public void handleException(
            CoroutineContext context, Throwable throwable) {

        BrazeLogger.INSTANCE.brazelog(
                BrazeCoroutineScope.INSTANCE,
                BrazeLogger.Priority.E,
                throwable,
                new p8(throwable)
        );
    }
}
