package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.britera.framework.core.func.Optional;

/**
 * The host's customer support contacts, shown on the SDK's support page.
 */
public final class BriteraSupportInfo {

    /**
     * Either may be null; the getters turn null into an absent Optional and the support page then
     * leaves that contact out.
     */
    private final String email;
    private final String phone;

    public BriteraSupportInfo(String email, String phone) {
        this.email = email;
        this.phone = phone;
    }

    public Optional<String> getEmail() {
        return Optional.fromNullable(email);
    }

    public Optional<String> getPhone() {
        return Optional.fromNullable(phone);
    }
}
