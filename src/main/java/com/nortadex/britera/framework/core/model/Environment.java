/*
 * Selects the deployment environment through one process-wide static value that starts as Dev
 * until setCurrent replaces it.
 */
package com.nortadex.britera.framework.core.model;

public enum Environment {
    Local, Dev, Testing, Staging, Prod;

    private static Environment current = Dev;

    public static Environment getCurrent() {
        return current;
    }

    public static void setCurrent(Environment current) {
        Environment.current = current;
    }
}
