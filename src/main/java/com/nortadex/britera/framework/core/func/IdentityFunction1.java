/*
 * Implements Function1 by returning each input unchanged as its output.
 */
package com.nortadex.britera.framework.core.func;

public final class IdentityFunction1<I> implements Function1<I, I> {

    @Override
    public I call(I i) {
        return i;
    }
}
