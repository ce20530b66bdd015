/*
 * Carries the identifiers attached to a notification (user, quote, prescription, section and
 * sender), each kept as a string under its JSON key. Unlike the other models it does not extend
 * BaseModel, so its parcel form is just these five strings, read by the constructor in the order
 * writeToParcel writes them.
 */
package com.galrilix.galrilix.restservices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NotiInfo implements Parcelable {

    @SerializedName("user_id")
    private String user_id;
    @SerializedName("quote_id")
    private String quote_id;
    @SerializedName("prescription_id")
    private String prescription_id;
    @SerializedName("section")
    private String section;
    @SerializedName("sender_id")
    private String sender_id;

    /**
     * A null string written by writeString reads back as null, so an absent id survives the round
     * trip unchanged.
     */
    protected NotiInfo(Parcel in) {
        user_id = in.readString();
        quote_id = in.readString();
        prescription_id = in.readString();
        section = in.readString();
        sender_id = in.readString();
    }

    public static final Creator<NotiInfo> CREATOR = new Creator<NotiInfo>() {
        @Override
        public NotiInfo createFromParcel(Parcel in) {
            return new NotiInfo(in);
        }

        @Override
        public NotiInfo[] newArray(int size) {
            return new NotiInfo[size];
        }
    };

    public String getUserId() {
        return user_id;
    }

    public String getQuoteId() {
        return quote_id;
    }

    public String getPrescriptionId() {
        return prescription_id;
    }

    public String getSection() {
        return section;
    }

    public String getSenderId() {
        return sender_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract with the constructor: because all five fields are strings,
     * swapping two lines would put one id into another field without any error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(quote_id);
        dest.writeString(prescription_id);
        dest.writeString(section);
        dest.writeString(sender_id);
    }
}
