package com.nortadex.britera.framework.core.interactor;

import io.reactivex.Completable;

/**
 * One use case that only completes or fails for its parameter.
 */
public interface CompletableUseCase<P> {

    Completable execute(P parameter);
}
