/*
 * Models a prescription as received from the server: its image, status and state, patient and
 * advisor, pharmacy quotes, suggested medicines, media and several notice texts, plus a local
 * hasNotification flag. Fields are mapped from JSON keys by @SerializedName, and the object moves
 * between components as a Parcelable, with the constructor reading exactly what writeToParcel
 * writes, in the same order after the BaseModel part. Setters let callers replace the image,
 * status, state, patient, quotes, medicines and flag locally without a server call.
 */
package com.galrilix.galrilix.restservices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Prescription model
 */
public class Prescription extends BaseModel implements Parcelable {

    @SerializedName("quotes")
    private ArrayList<Quote> quotes = new ArrayList<Quote>();

    @SerializedName("items")
    private ArrayList<Medicine> items = new ArrayList<Medicine>();

    /**
     * Has no JSON key annotation; it is set through setHasNotification and carried in the parcel
     * as its last byte.
     */
    private boolean hasNotification = false;
    @SerializedName("image")
    private String image;
    @SerializedName("status")
    private String status;
    @SerializedName("state")
    private String state;
    @SerializedName("patient")
    private User patient;
    @SerializedName("advisor")
    private User advisor;

    @SerializedName("media")
    private Media media;

    @SerializedName("no_items_notice")
    private String items_notice;

    @SerializedName("no_pharmacies_notice")
    private String pharmacies_notice;

    @SerializedName("request_buying")
    private String request_buying;

    @SerializedName("status_notice")
    private String status_notice;

    @SerializedName("grand_total")
    private String grand_total;

    @SerializedName("status_text")
    private String status_text;

    /**
     * Reads must mirror writeToParcel step for step: three strings, the two User objects, the two
     * typed lists, media, the six notice strings and finally the flag byte. A mismatch shifts
     * every later field.
     */
    protected Prescription(Parcel in) {
        super(in);
        this.image = in.readString();
        this.status = in.readString();
        this.state = in.readString();
        // The User class loader lets the parcel rebuild the object, and a null patient written by
        // writeParcelable comes back as null.
        this.patient = in.readParcelable(User.class.getClassLoader());
        this.advisor = in.readParcelable(User.class.getClassLoader());
        // createTypedArrayList rebuilds each element through its CREATOR, and a null list written
        // by writeTypedList comes back as null rather than empty.
        this.quotes = in.createTypedArrayList(Quote.CREATOR);
        this.items = in.createTypedArrayList(Medicine.CREATOR);
        this.media = in.readParcelable(Media.class.getClassLoader());
        this.items_notice = in.readString();
        this.pharmacies_notice = in.readString();
        this.request_buying = in.readString();
        this.status_notice = in.readString();
        this.grand_total = in.readString();
        this.status_text = in.readString();
        // Any byte other than 1 reads as false, and writeToParcel only ever writes 0 or 1.
        this.hasNotification = in.readByte() == 1 ? true : false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.image);
        dest.writeString(this.status);
        dest.writeString(this.state);
        dest.writeParcelable(this.patient, flags);
        dest.writeParcelable(this.advisor, flags);
        dest.writeTypedList(this.quotes);
        dest.writeTypedList(this.items);
        dest.writeParcelable(this.media, flags);
        dest.writeString(this.items_notice);
        dest.writeString(this.pharmacies_notice);
        dest.writeString(this.request_buying);
        dest.writeString(this.status_notice);
        dest.writeString(this.grand_total);
        dest.writeString(this.status_text);
        // The flag is stored as one byte; for example, true is written as 1, which the constructor
        // turns back into true by comparing it with 1.
        if (hasNotification) {
            dest.writeByte((byte) 1);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Prescription> CREATOR = new Creator<Prescription>() {
        @Override
        public Prescription createFromParcel(Parcel in) {
            return new Prescription(in);
        }

        @Override
        public Prescription[] newArray(int size) {
            return new Prescription[size];
        }
    };

    /**
     * Get image url of the prescription
     * 
     * @return
     */
    public String getImage() {
        return image;
    }

    /**
     * To set image url for the prescription locally
     *
     * @param url Image url
     */
    public void setImage(String url) {
        this.image = url;
    }

    /**
     * Get status of the prescription
     * 
     * @return
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Get information of the patient who prescribed
     * 
     * @return
     */
    public User getPatient() {
        return patient;
    }

    public void setPatient(User user) {
        patient = user;
    }

    /**
     * Get list of quotes
     * 
     * @return
     */
    public ArrayList<Quote> getQuotes() {
        return quotes;
    }

    /**
     * To set quotes for the prescription locally
     * 
     * @param quotes List of quote
     */
    public void setQuotes(ArrayList<Quote> quotes) {
        // Stores the caller's list itself, so later changes to that list show through getQuotes
        // and are parceled with the prescription.
        this.quotes = quotes;
    }

    /**
     * Get list of medicines
     * 
     * @return
     */
    public ArrayList<Medicine> getMedicines() {
        return items;
    }

    /**
     * To set medicines for the prescription locally
     * 
     * @param items
     */
    public void setMedicines(ArrayList<Medicine> items) {
        // As with setQuotes, the list is kept by reference and replaces the one that came from the
        // server.
        this.items = items;
    }

    /**
     * Get data of advisor who responded prescription
     * 
     * @return
     */
    public User getAdvisor() {
        return advisor;
    }

    public Media getMedia() {
        return media;
    }

    /**
     * Get message when no medicines is suggested
     * 
     * @return
     */
    public String getItemsNotice() {
        return items_notice;
    }

    /**
     * Get message when no pharmacies is available
     *
     * @return
     */
    public String getPharmaciesNotice() {
        return pharmacies_notice;
    }

    /**
     * Get message request buying
     * 
     * @return
     */
    public String getRequestBuying() {
        return request_buying;
    }

    /**
     * Get status notice text
     * 
     * @return
     */
    public String getStatusNotice() {
        return status_notice;
    }

    public boolean hasNotification() {
        return hasNotification;
    }

    /**
     * The flag lives only in this object and its parcels; the setter does no other work.
     */
    public void setHasNotification(boolean hasNotification) {
        this.hasNotification = hasNotification;
    }

    /**
     * The total is returned as the server's string, with no numeric parsing here.
     */
    public String getGrandTotal() {
        return grand_total;
    }

    public String getStatusText() {
        return status_text;
    }
}
