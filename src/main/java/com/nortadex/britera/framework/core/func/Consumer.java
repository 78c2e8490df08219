package com.nortadex.britera.framework.core.func;

/**
 * Takes one value and returns nothing.
 */
public interface Consumer<T> {

    void accept(T value);
}
