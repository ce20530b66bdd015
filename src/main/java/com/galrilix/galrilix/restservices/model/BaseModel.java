package com.galrilix.galrilix.restservices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Base of the server models: the id and the creation and update times.
 */
public abstract class BaseModel implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("created_at")
    private Date created_at;
    @SerializedName("updated_at")
    private Date updated_at;

    protected BaseModel(String id) {
        this.id = id;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. A missing date is stored as -1.
     */
    protected BaseModel(Parcel in) {
        this.id = in.readString();
        long created = in.readLong();
        this.created_at = created == -1 ? null : new Date(created);
        long updated = in.readLong();
        this.updated_at = updated == -1 ? null : new Date(updated);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(created_at == null ? -1 : created_at.getTime());
        dest.writeLong(updated_at == null ? -1 : updated_at.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public Date getCreatedAt() {
        return created_at;
    }

    public Date getUpdatedAt() {
        return updated_at;
    }
}
