/*
 * Picks the error handler for an ApiService. SlsV1, SlsV2 and SdkV1 share one handler class, and
 * each call builds a new instance.
 */
package com.nortadex.britera.framework.core.api.rest.response.errorhandler.handler;

import androidx.annotation.NonNull;

import com.nortadex.britera.framework.core.api.rest.host.ApiService;

public final class BriteraApiCallErrorHandler {
    private BriteraApiCallErrorHandler() {
        throw new AssertionError("No instances.");
    }

    @NonNull
    public static ApiCallErrorHandler of(@NonNull final ApiService api) {
        switch (api) {
            case SlsV1:
            case SlsV2:
            case SdkV1:
                return new RubyV3OrSdkApiCallErrorHandler();
        }
        // Any ApiService constant not listed above reaches this throw instead of getting a
        // handler.
        throw new IllegalStateException("Should never happen exception.");
    }
}
