package com.nortadex.britera.framework.core.api.rest.host;

import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Environment;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.StringUtils;

public enum ApiService {

    /**
     * Uses "v1" in every environment except Local. In Local, getPath throws, so deriving any SdkV1
     * URL throws too.
     */
    SdkV1 {
        @Override
        ApiHost getApiHost() {
            return SdkHost.Instance;
        }

        @Override
        public String getPath() {
            switch (Environment.getCurrent()) {
                case Dev:
                    return "v1";

                case Testing:
                    return "v1";

                case Staging:
                    return "v1";

                case Prod:
                    return "v1";

                case Local:
                default:
                    throw new UnsupportedOperationException("BriteraSdk currently supports only Dev and Staging environment.");
            }
        }
    },

    SlsV1 {
        @Override
        ApiHost getApiHost() {
            return SlsV1Host.Instance;
        }

        @Override
        public String getPath() {
            // In Local no version segment is appended, so paths go straight under the local host
            // URL.
            return Environment.getCurrent().equals(Environment.Local) ? "" : "v1";
        }
    },

    SlsV2 {
        @Override
        ApiHost getApiHost() {
            return SlsV2Host.Instance;
        }

        @Override
        public String getPath() {
            return Environment.getCurrent().equals(Environment.Local) ? "" : "v2";
        }
    };

    /**
     * This is a case-insensitive substring match against each service's base URL plus version. The
     * first match in declaration order wins, so if one service's prefix contains another's, the
     * order of the constants decides the result. A service with no URL in the current environment
     * (SdkV1 in Local) matches nothing.
     */
    public static Optional<ApiService> fromUrl(final HttpUrl url) {
        for (final ApiService service : ApiService.values()) {
            try {
                if (StringUtils.containsIgnoreCase(url.toString(), service.getBaseUrlWithAppendedPath().toString())) {
                    return Optional.of(service);
                }
            } catch (UnsupportedOperationException e) {
                // No URL for this service here, so the next one is tried.
            }
        }
        return Optional.absent();
    }

    /**
     * Leading and trailing slashes are stripped before appending. For example, "/users/42/"
     * becomes "users/42", which gives <base>/v1/users/42 for SlsV1 outside Local.
     */
    public HttpUrl getUrlWithAppendedPath(final String path) {
        final String pathWithoutLeadingDiv = StringUtils.removeEnd(StringUtils.removeStart(path, "/"), "/");
        return getBaseUrlWithAppendedPath().newBuilder().addEncodedPathSegments(pathWithoutLeadingDiv).build();
    }

    private HttpUrl getBaseUrlWithAppendedPath() {
        // The version path is stripped of its slashes in the same way, so "v1" and "/v1/" produce
        // the same base.
        final String pathWithoutLeadingDiv = StringUtils.removeEnd(StringUtils.removeStart(getPath(), "/"), "/");
        return getBaseUrl().newBuilder().addEncodedPathSegments(pathWithoutLeadingDiv).build();
    }

    /**
     * @return Base API URL for current endpoint on the current environment,
     * provided by the {@link ApiHost} implementation.
     */
    public HttpUrl getBaseUrl() {
        final ApiHost apiHost = getApiHost();
        switch (Environment.getCurrent()) {
            case Dev:
                return apiHost.getDevUrl();

            case Testing:
                return apiHost.getTestingUrl();

            case Staging:
                return apiHost.getStagingUrl();

            case Prod:
                return apiHost.getProdUrl();

            case Local:
                return apiHost.getLocalUrl();

            default:
                throw new IllegalStateException("Should never happen exception.");
        }
    }

    abstract ApiHost getApiHost();

    abstract String getPath();
}
