package com.galrilix.galrilix.restservices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A medicine line of a prescription: the catalog medicine, quantity, unit, note and best unit
 * price
 */
public class Medicine extends BaseModel implements Parcelable {

    @SerializedName("name")
    private String name;
    @SerializedName("medicine")
    private MedicineItem medicine;
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("unit")
    private String unit;
    @SerializedName("note")
    private String note;
    @SerializedName("best_unit_price")
    private String best_unit_price;

    /**
     * Order must match writeToParcel: base fields, name, medicine, quantity, unit, note, price.
     */
    protected Medicine(Parcel in) {
        super(in);
        this.name = in.readString();
        this.medicine = in.readParcelable(MedicineItem.class.getClassLoader());
        this.quantity = in.readString();
        this.unit = in.readString();
        this.note = in.readString();
        this.best_unit_price = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeParcelable(medicine, flags);
        dest.writeString(quantity);
        dest.writeString(unit);
        dest.writeString(note);
        dest.writeString(best_unit_price);
    }

    public static final Creator<Medicine> CREATOR = new Creator<Medicine>() {
        @Override
        public Medicine createFromParcel(Parcel in) {
            return new Medicine(in);
        }

        @Override
        public Medicine[] newArray(int size) {
            return new Medicine[size];
        }
    };

    public String getName() {
        return name;
    }

    /**
     * The catalog medicine, or null when the catalog has no data about it
     */
    public MedicineItem getMedicine() {
        return medicine;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }

    public String getNote() {
        return note;
    }

    /**
     * Best price of one unit among the quotes, or null while waiting for prices
     */
    public String getBestUnitPrice() {
        return best_unit_price;
    }
}
