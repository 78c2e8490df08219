package com.nortadex.britera.framework.core.model;

/**
 * An opaque token string (auth, device or API key). toString gives the raw value, which is what
 * request bodies send.
 */
public final class Token {

    /**
     * Stands for a missing token; its raw value is empty.
     */
    public static final Token NOT_VALID = new Token("");

    private final String value;

    public Token(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
