/*
 * Coroutine exception handler that logs each uncaught throwable at error priority under e90.a. It
 * then passes the throwable to the reporter held in e90.b, but only when that reporter is
 * non-null.
 */
package bo.app;

import com.braze.support.BrazeLogger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.t;

/* Logs coroutine exceptions and passes them on to the reporter, if one is set */
public final class d90
        extends AbstractCoroutineContextElement
        implements CoroutineExceptionHandler {

    public d90(t key) {
        super(key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable throwable) {
        try {
            BrazeLogger.INSTANCE.brazelog(
                    e90.a,
                    BrazeLogger.Priority.E,
                    throwable,
                    new c90(throwable)
            );

            final h00 exceptionReporter =
                    e90.b;

            if (exceptionReporter != null) {
                ((hw) exceptionReporter)
                        .a(Throwable.class, throwable);
            }
        }
        catch (Exception e) {
        }
    }
}
