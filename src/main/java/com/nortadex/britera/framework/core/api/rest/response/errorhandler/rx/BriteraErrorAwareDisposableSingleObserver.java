package com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx;

import io.reactivex.observers.DisposableSingleObserver;

public abstract class BriteraErrorAwareDisposableSingleObserver<T> extends DisposableSingleObserver<T> implements BriteraErrorHandler {
    @Override
    public abstract void onSuccess(T entity);

    /**
     * This method is final so subclasses cannot bypass the routing to onBriteraError or
     * onUnknownError.
     */
    @Override
    public final void onError(Throwable e) {
        new BriteraErrorHandlerBlock(this).handleError(e);
    }
}
