/*
 * Gives one base URL per deployment environment; ApiService.getBaseUrl picks which one to use.
 */
package com.nortadex.britera.framework.core.api.rest.host;

import okhttp3.HttpUrl;

interface ApiHost {

    HttpUrl getDevUrl();

    HttpUrl getTestingUrl();

    HttpUrl getStagingUrl();

    HttpUrl getProdUrl();

    HttpUrl getLocalUrl();
}
