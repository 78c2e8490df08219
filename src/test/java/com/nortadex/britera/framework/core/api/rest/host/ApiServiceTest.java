/*
 * Checks that ApiService.fromUrl maps a URL built by SlsV2 back to SlsV2 while the global
 * environment is Local. The environment is restored to Dev after each test so that other tests are
 * not affected.
 */
package com.nortadex.britera.framework.core.api.rest.host;

import static org.junit.Assert.assertEquals;

import com.nortadex.britera.framework.core.model.Environment;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Test;

public class ApiServiceTest {

    @After
    public void tearDown() {
        Environment.setCurrent(Environment.Dev);
    }

    @Test
    public void fromUrlFindsTheServiceOfAUrlInLocalWhereSdkV1HasNoUrl() {
        Environment.setCurrent(Environment.Local);
        HttpUrl url = ApiService.SlsV2.getUrlWithAppendedPath("user/user");
        assertEquals(ApiService.SlsV2, ApiService.fromUrl(url).get());
    }
}
