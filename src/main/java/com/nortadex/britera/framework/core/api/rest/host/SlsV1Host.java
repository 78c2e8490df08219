package com.nortadex.britera.framework.core.api.rest.host;

/**
 * Base URLs of the SlsV1 service, one per Environment, from the settings file (see ApiHostUrls).
 */
final class SlsV1Host {

    static final ApiHost Instance = new ApiHostUrls("SlsV1");

    private SlsV1Host() {
        throw new AssertionError("No instances.");
    }
}
