/*
 * Each getter resolves this service's base URL for one environment through of, which reads the
 * properties loaded once and shared by all instances. A missing key or a value that is not an
 * http(s) URL throws IllegalStateException on that call rather than at construction.
 */
package com.nortadex.britera.framework.core.api.rest.host;

import com.nortadex.britera.framework.core.model.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import okhttp3.HttpUrl;

/**
 * Base URLs of the services, read from the classpath settings file /api_hosts.properties. The key
 * "&lt;service&gt;.&lt;Environment&gt;.url" (e.g. "SlsV1.Local.url") wins over "&lt;service&gt;.url",
 * which serves every environment.
 */
final class ApiHostUrls implements ApiHost {

    private static final String SETTINGS_RESOURCE = "/api_hosts.properties";

    /**
     * Shared by every instance, one per service, and set only inside the synchronized settings(),
     * so concurrent first calls load the file once.
     */
    private static Properties settings;

    private final String service;

    ApiHostUrls(final String service) {
        this.service = service;
    }

    @Override
    public HttpUrl getDevUrl() {
        return of(service, Environment.Dev);
    }

    @Override
    public HttpUrl getTestingUrl() {
        return of(service, Environment.Testing);
    }

    @Override
    public HttpUrl getStagingUrl() {
        return of(service, Environment.Staging);
    }

    @Override
    public HttpUrl getProdUrl() {
        return of(service, Environment.Prod);
    }

    @Override
    public HttpUrl getLocalUrl() {
        return of(service, Environment.Local);
    }

    private static HttpUrl of(final String service, final Environment environment) {
        final Properties properties = settings();
        // For example, service "SdkV1" with Staging looks up "SdkV1.Staging.url" first, then
        // "SdkV1.url".
        String url = properties.getProperty(service + "." + environment.name() + ".url");
        if (url == null) {
            url = properties.getProperty(service + ".url");
        }
        if (url == null) {
            throw new IllegalStateException("No URL for " + service + " in " + environment + " in " + SETTINGS_RESOURCE);
        }
        // Trimmed because Properties keeps trailing spaces in a value; HttpUrl.parse returns null
        // instead of throwing for text that is not an http or https URL.
        final HttpUrl httpUrl = HttpUrl.parse(url.trim());
        if (httpUrl == null) {
            throw new IllegalStateException("Not a URL: " + url + " (" + service + " in " + SETTINGS_RESOURCE + ")");
        }
        return httpUrl;
    }

    /**
     * Read once, on first use.
     */
    private static synchronized Properties settings() {
        if (settings == null) {
            final Properties properties = new Properties();
            // A missing resource gives a null stream, not an exception; try-with-resources closes
            // the stream on every path.
            try (InputStream input = ApiHostUrls.class.getResourceAsStream(SETTINGS_RESOURCE)) {
                if (input == null) {
                    throw new IllegalStateException(SETTINGS_RESOURCE + " is not on the classpath");
                }
                properties.load(input);
            } catch (final IOException e) {
                throw new IllegalStateException("Could not read " + SETTINGS_RESOURCE, e);
            }
            // Assigned only after a complete load, so a failed read leaves settings null and the
            // next call tries again.
            settings = properties;
        }
        return settings;
    }
}
