package com.galrilix.galrilix.restservices.model;

import com.google.gson.annotations.SerializedName;

/**
 * An activity of the user: something that happened to one of their prescriptions. Read from JSON
 * only, never parcelled.
 */
public class Notification extends BaseModel {

    @SerializedName("message")
    private String message;
    @SerializedName("section")
    private String section;
    @SerializedName("prescription_id")
    private String prescription_id;

    private Notification() {
        super((String) null);
    }

    public String getMessage() {
        return message;
    }

    /**
     * "prescription" or "quote"
     */
    public String getSection() {
        return section;
    }

    public String getPrescriptionId() {
        return prescription_id;
    }
}
