package com.nortadex.britera.framework.core.api.rest.host;

import com.nortadex.britera.framework.core.model.Environment;

import okhttp3.HttpUrl;

/**
 * Base URLs of the SlsV1 service, one per Environment, from the settings file (see ApiHostUrls).
 */
public enum SlsV1Host implements ApiHost {
    Instance;

    private static final String SERVICE = "SlsV1";

    @Override
    public HttpUrl getDevUrl() {
        return ApiHostUrls.of(SERVICE, Environment.Dev);
    }

    @Override
    public HttpUrl getTestingUrl() {
        return ApiHostUrls.of(SERVICE, Environment.Testing);
    }

    @Override
    public HttpUrl getStagingUrl() {
        return ApiHostUrls.of(SERVICE, Environment.Staging);
    }

    @Override
    public HttpUrl getProdUrl() {
        return ApiHostUrls.of(SERVICE, Environment.Prod);
    }

    @Override
    public HttpUrl getLocalUrl() {
        return ApiHostUrls.of(SERVICE, Environment.Local);
    }
}
