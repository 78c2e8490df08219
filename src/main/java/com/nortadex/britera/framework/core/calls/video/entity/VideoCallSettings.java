/*
 * Immutable bundle of the settings a video call is started with: provider role, language,
 * connection timeout and an app version string. The constructor throws through Preconditions if
 * any argument is null. Each getter therefore returns its field as is, except getAppVersionInfo,
 * which also replaces an empty string.
 */
package com.nortadex.britera.framework.core.calls.video.entity;

import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.TimeInterval;
import com.nortadex.britera.framework.core.model.User;

import org.apache.commons.lang3.StringUtils;

public final class VideoCallSettings {
    private final User.ProviderRole providerRole;
    private final LanguageManager.SupportedLanguage language;
    private final TimeInterval connectionTimeout;
    private final String appVersionInfo;

    public VideoCallSettings(final User.ProviderRole providerRole,
            final LanguageManager.SupportedLanguage language,
            final TimeInterval connectionTimeout,
            final String appVersionInfo) {
        this.providerRole = Preconditions.checkNotNull(providerRole);
        this.language = Preconditions.checkNotNull(language);
        this.connectionTimeout = Preconditions.checkNotNull(connectionTimeout);
        this.appVersionInfo = Preconditions.checkNotNull(appVersionInfo);
    }

    public LanguageManager.SupportedLanguage getLanguage() {
        return language;
    }

    public User.ProviderRole getProviderRole() {
        return providerRole;
    }

    public TimeInterval getConnectionTimeout() {
        return connectionTimeout;
    }

    public String getAppVersionInfo() {
        // An empty string, which passes the constructor's null check, is reported as
        // unknown_version; a blank one such as a single space is returned unchanged, because
        // defaultIfEmpty tests only for length zero.
        return StringUtils.defaultIfEmpty(appVersionInfo, "unknown_version");
    }
}
