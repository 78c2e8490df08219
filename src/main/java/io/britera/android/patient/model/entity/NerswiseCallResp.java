/*
 * Gson model of a call response that returns its callId field as an optional, absent when the JSON
 * omits it.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.annotations.SerializedName;
import com.nortadex.britera.framework.core.func.Optional;

public final class NerswiseCallResp {
    @SerializedName("callId")
    private String callId;

    public Optional<String> getCallId() {
        return Optional.fromNullable(callId);
    }
}
