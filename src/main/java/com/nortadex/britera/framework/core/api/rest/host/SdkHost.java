package com.nortadex.britera.framework.core.api.rest.host;

/**
 * Base URLs of the SdkV1 service, one per Environment, from the settings file (see ApiHostUrls).
 */
final class SdkHost {

    static final ApiHost Instance = new ApiHostUrls("SdkV1");

    private SdkHost() {
        throw new AssertionError("No instances.");
    }
}
