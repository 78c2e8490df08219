package com.nortadex.britera.framework.core.api.rest.host;

/**
 * Base URLs of the SlsV2 service, one per Environment, from the settings file (see ApiHostUrls).
 */
final class SlsV2Host {

    static final ApiHost Instance = new ApiHostUrls("SlsV2");

    private SlsV2Host() {
        throw new AssertionError("No instances.");
    }
}
