/*
 * Gson fills a pharmacy from JSON, and CREATOR rebuilds one from a Parcel through the protected
 * constructor. That constructor reads back what writeToParcel wrote after BaseModel's own fields,
 * value by value.
 */
package com.galrilix.galrilix.restservices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Pharmacy model
 */
public class Pharmacy extends BaseModel implements Parcelable {

    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("address")
    private String address;
    /**
     * 0 with longitude 0 when the pharmacy has no coordinates
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("image_url")
    private String image_url;

    /**
     * Order must match writeToParcel: base fields, name, phone, address, coordinates, image.
     */
    protected Pharmacy(Parcel in) {
        // BaseModel's fields lead the parcel, so super(in) must read them before any field of this
        // class.
        super(in);
        this.name = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        // Coordinates travel as raw doubles, so the 0,0 value for a pharmacy without coordinates
        // survives the parcel unchanged.
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.image_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes BaseModel's fields first, because the Parcel constructor reads them first through
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(image_url);
    }

    /**
     * Parcel and Intent extras find this public static CREATOR field by name to rebuild a
     * Pharmacy.
     */
    public static final Creator<Pharmacy> CREATOR = new Creator<Pharmacy>() {
        @Override
        public Pharmacy createFromParcel(Parcel in) {
            return new Pharmacy(in);
        }

        @Override
        public Pharmacy[] newArray(int size) {
            // The returned array holds only nulls; the caller fills it.
            return new Pharmacy[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getImageUrl() {
        return image_url;
    }
}
