package com.nortadex.britera.framework.core.func;

/**
 * A function of no arguments that returns a value.
 */
public interface Function0<R> {

    R call();
}
