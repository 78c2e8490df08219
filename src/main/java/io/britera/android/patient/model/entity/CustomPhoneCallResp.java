/*
 * Gson model for a call response whose callUUID field is returned as an optional call ID, absent
 * when the JSON lacks it.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.annotations.SerializedName;
import com.nortadex.britera.framework.core.func.Optional;

public class CustomPhoneCallResp {
    @SerializedName("callUUID")
    private String callId;

    public Optional<String> getCallId() {
        return Optional.fromNullable(callId);
    }
}
