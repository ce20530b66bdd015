/*
 * Holds one medicine entry with name, unit and ready values, mapped from JSON keys by
 * @SerializedName and passed between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel handle the inherited BaseModel part first, then the three strings in the same
 * order, so the two methods must change together.
 */
package com.galrilix.galrilix.restservices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Medicine item in prescription
 * 
 */
public class MedicineItem extends BaseModel implements Parcelable {

    @SerializedName("name")
    private String mName;
    @SerializedName("unit")
    private String mUnit;
    @SerializedName("ready")
    private String mReady;

    /**
     * Fields must be read in exactly the order writeToParcel wrote them, so a new field has to be
     * added at the same position in both methods.
     */
    protected MedicineItem(Parcel in) {
        super(in);
        this.mName = in.readString();
        this.mUnit = in.readString();
        this.mReady = in.readString();
    }

    public static final Creator<MedicineItem> CREATOR = new Creator<MedicineItem>() {
        @Override
        public MedicineItem createFromParcel(Parcel in) {
            return new MedicineItem(in);
        }

        @Override
        public MedicineItem[] newArray(int size) {
            return new MedicineItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mName);
        dest.writeString(mUnit);
        dest.writeString(mReady);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return mName;
    }

    public String getUnit() {
        return mUnit;
    }

    public String getReady() {
        return mReady;
    }
}
