package com.nortadex.britera.framework.core.func;

/**
 * A function of one argument that returns a value.
 */
public interface Function1<I, O> {

    O call(I input);
}
