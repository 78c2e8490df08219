/*
 * Holds a pregnancy record read from JSON through Gson's SerializedName mapping. All six fields,
 * dates included, stay as the raw strings from the response. The getters return them unchanged, or
 * null where a key was absent.
 */
package io.britera.android.patient.model.entity;

import com.google.gson.annotations.SerializedName;

public class GetPregnancyResp {
    @SerializedName("createdAt")
    private String createdAt;

    @SerializedName("deliveryDate")
    private String deliveryDate;

    @SerializedName("dueDate")
    private String dueDate;

    @SerializedName("id")
    private String id;

    @SerializedName("status")
    private String status;

    @SerializedName("updatedAt")
    private String updatedAt;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

}
