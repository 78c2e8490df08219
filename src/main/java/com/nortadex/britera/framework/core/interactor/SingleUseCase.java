package com.nortadex.britera.framework.core.interactor;

import io.reactivex.Single;

/**
 * One use case that yields a single result for its parameter.
 */
public interface SingleUseCase<P, R> {

    Single<R> execute(P parameter);
}
