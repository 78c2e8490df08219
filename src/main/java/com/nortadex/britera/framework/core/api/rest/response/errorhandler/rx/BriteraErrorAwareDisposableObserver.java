/*
 * Observer base that leaves onNext to subclasses and routes errors through
 * BriteraErrorHandlerBlock.
 */
package com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx;

import io.reactivex.observers.DisposableObserver;

public abstract class BriteraErrorAwareDisposableObserver<T> extends DisposableObserver<T> implements BriteraErrorHandler {
    @Override
    public abstract void onNext(T entity);

    /**
     * Not final, so a subclass that overrides onError skips the routing unless it calls super.
     */
    @Override
    public void onError(Throwable e) {
        new BriteraErrorHandlerBlock(this).handleError(e);
    }

    @Override
    public void onComplete() {

    }
}
