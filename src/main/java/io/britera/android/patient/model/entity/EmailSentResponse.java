/*
 * Wraps a JSON reply whose status is compared with "success" ignoring case, so "SUCCESS" also
 * counts as successful.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.annotations.SerializedName;

public class EmailSentResponse {

    public boolean isSuccessful() {
        return status.equalsIgnoreCase("success");
    }

    //<editor-fold desc="Json">

    @SerializedName("status")
    String status;

    //</editor-fold>
}
