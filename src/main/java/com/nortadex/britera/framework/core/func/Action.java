package com.nortadex.britera.framework.core.func;

/**
 * A piece of work with no arguments and no result.
 */
public interface Action {

    /**
     * Does nothing; for callers that must pass an Action but have nothing to do.
     */
    Action EMPTY = new Action() {
        @Override
        public void run() {
        }
    };

    void run();
}
