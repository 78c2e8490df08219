package com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx;

import io.reactivex.observers.DisposableCompletableObserver;

public abstract class BriteraErrorAwareDisposableCompletableObserver extends DisposableCompletableObserver implements BriteraErrorHandler {
    @Override
    public abstract void onComplete();

    @Override
    public void onError(Throwable e) {
        // Every error goes to onBriteraError or onUnknownError, so subclasses implement those and
        // onComplete.
        new BriteraErrorHandlerBlock(this).handleError(e);
    }
}
