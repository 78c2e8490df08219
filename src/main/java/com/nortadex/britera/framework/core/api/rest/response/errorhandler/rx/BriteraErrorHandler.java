package com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx;

import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;

/**
 * Receives a failed call's error: API errors go to onBriteraError, anything else to
 * onUnknownError.
 */
public interface BriteraErrorHandler {

    void onBriteraError(BriteraApiException e);

    void onUnknownError(Throwable e);
}
