/*
 * Builds the JSON body of the request that starts a video call from the user's token, the provider
 * role id, the language code, a device description and a fixed service name. The constructor
 * rejects a null role, language or device info through Preconditions. The token is stored
 * unchecked and is only dereferenced when toJson runs.
 */
package com.nortadex.britera.framework.core.calls.video.entity;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.DeviceInfo;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

public final class StartVideoConferenceRequestBody implements JsonSerializable {

    private final Token userAuthToken;
    private final User.ProviderRole providerRole;
    private final LanguageManager.SupportedLanguage language;
    private final DeviceInfo deviceInfo;

    public StartVideoConferenceRequestBody(final Token userAuthToken,
                                    final User.ProviderRole providerRole,
                                    final LanguageManager.SupportedLanguage language,
                                    final DeviceInfo deviceInfo) {
        this.userAuthToken = userAuthToken;
        this.providerRole = Preconditions.checkNotNull(providerRole);
        this.language = Preconditions.checkNotNull(language);
        this.deviceInfo = Preconditions.checkNotNull(deviceInfo);
    }

    @Override
    public JsonObject toJson() {
        final JsonObject requestBody = new JsonObject();

        requestBody.addProperty("token", userAuthToken.toString());
        requestBody.addProperty("role", providerRole.getId());
        requestBody.addProperty("lang", language.getLanguageCode());
        // The device goes out as the single string from videoCallConditionsAsString, not as a
        // nested JSON object.
        requestBody.addProperty("device_info", deviceInfo.videoCallConditionsAsString());
        // The service name is fixed for every request. The reply, parsed into
        // StartVideoConferenceResponseMetadata, carries the Twilio token and room_id that are used
        // to join the room.
        requestBody.addProperty("service", "twilio_room");

        return requestBody;
    }
}
