/*
 * Gson model of an app-version response with version, build number, release notes and force-update
 * flag, each returned as an Optional so a missing JSON field reads as absent rather than null.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.annotations.SerializedName;
import com.nortadex.britera.framework.core.func.Optional;

public class AppVersionResp {

    @SerializedName("version")
    private String version;

    @SerializedName("build_number")
    private Integer buildNumber;

    @SerializedName("release_notes")
    private String releaseNotes;

    /**
     * Held as an Integer rather than a boolean; the getter returns the raw number.
     */
    @SerializedName("force_update")
    private Integer forceUpdate;

    /**
     * Sets only the version; the other fields stay null and their getters report absent.
     */
    public AppVersionResp(String version) {
        this.version = version;
    }

    public Optional<String> getVersion() {
        return Optional.fromNullable(version);
    }

    public Optional<Integer> getBuildNumber() {
        return Optional.fromNullable(buildNumber);
    }

    public Optional<String> getReleaseNotes() {
        return Optional.fromNullable(releaseNotes);
    }

    public Optional<Integer> getForceUpdate() {
        return Optional.fromNullable(forceUpdate);
    }
}
