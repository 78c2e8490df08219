/*
 * Checked exception that carries a message and, through the second constructor, an underlying
 * cause.
 */
package com.nortadex.britera.framework.core.api;

public class PermissionsRequiredException extends Exception {

    public PermissionsRequiredException(String message) {
        super(message);
    }

    public PermissionsRequiredException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
