/*
 * Statistics of a call rendered as JSON through a given Gson; NOT_AVAILABLE always renders the
 * text N/A.
 */
package com.nortadex.britera.framework.core.calls.video;

import com.google.gson.Gson;

public interface CallStatistics {

    CallStatistics NOT_AVAILABLE = new CallStatistics() {
        @Override
        public String toJsonString(Gson gson) {
            return "N/A";
        }
    };

    String toJsonString(Gson gson);

}
