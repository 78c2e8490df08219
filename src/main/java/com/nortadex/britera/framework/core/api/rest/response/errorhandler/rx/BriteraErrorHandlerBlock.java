/*
 * Routes one stream error to the matching BriteraErrorHandler callback, so the observer base
 * classes share a single dispatch rule.
 */
package com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx;

import androidx.annotation.NonNull;

import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Consumer;

final class BriteraErrorHandlerBlock {
    @NonNull private final BriteraErrorHandler errorHandler;

    /**
     * The block keeps only this reference. The observers create a fresh block on each onError call
     * and do not keep it.
     */
    BriteraErrorHandlerBlock(@NonNull final BriteraErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    void handleError(@NonNull final Throwable e) {
        // Exactly one callback fires per error. It is onBriteraError when as() yields a
        // BriteraApiException, and otherwise onUnknownError with the original throwable.
        BriteraApiException.as(e).doOnPresent(new Consumer<BriteraApiException>() {
            @Override
            public void accept(@NonNull BriteraApiException briteraApiException) {
                errorHandler.onBriteraError(briteraApiException);
            }
        }).doOnAbsent(new Action() {
            @Override
            public void run() {
                errorHandler.onUnknownError(e);
            }
        });
    }
}
