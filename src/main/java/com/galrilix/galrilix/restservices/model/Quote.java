/*
 * Represents a pharmacy's quotation for a prescription: the pharmacy, the pharmacist who answered
 * and the price as a string, mapped from JSON and parceled. Prescription parcels its quotes with
 * writeTypedList, which uses this class's writeToParcel and CREATOR for each element.
 */
package com.galrilix.galrilix.restservices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Quote model
 */
public class Quote extends BaseModel implements Parcelable {

    @SerializedName("pharmacy")
    private Pharmacy pharmacy;
    @SerializedName("pharmacist")
    private User pharmacist;
    @SerializedName("price")
    private String price;

    /**
     * After the BaseModel part, this reads the pharmacy, pharmacist and price in the order
     * writeToParcel writes them; each nested object needs its own class loader to be rebuilt.
     */
    protected Quote(Parcel in) {
        super(in);
        this.pharmacy = in.readParcelable(Pharmacy.class.getClassLoader());
        this.pharmacist = in.readParcelable(User.class.getClassLoader());
        this.price = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.pharmacy, flags);
        dest.writeParcelable(this.pharmacist, flags);
        dest.writeString(this.price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Quote> CREATOR = new Creator<Quote>() {
        @Override
        public Quote createFromParcel(Parcel in) {
            return new Quote(in);
        }

        @Override
        public Quote[] newArray(int size) {
            return new Quote[size];
        }
    };

    /**
     * Get info of the pharmacy responded the quote
     * 
     * @return
     */
    public Pharmacy getPharmacy() {
        return pharmacy;
    }

    public void setPharmacy(Pharmacy pharmacy){
        this.pharmacy = pharmacy;
    }

    public User getPharmacist() {
        return pharmacist;
    }

    public void setPharmacist(User pharmacist){
        this.pharmacist = pharmacist;
    }

    /**
     * Get price of the quote
     * 
     * @return
     */
    public String getPrice() {
        return price;
    }

    /**
     * The price is kept as given, with no parsing or format check.
     */
    public void setPrice(String price){
        this.price = price;
    }
}
