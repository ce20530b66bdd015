/*
 * A user comes from JSON through Gson, from code through the public constructor, or from a Parcel
 * through the protected constructor, which reads back what writeToParcel wrote. The account type
 * travels through a parcel as its enum constant name, not its ordinal.
 */
package com.galrilix.galrilix.restservices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrilix.galrilix.security.AccountInfoManager;
import com.google.gson.annotations.SerializedName;

/**
 * User model: a patient, a pharmacist or an advisor
 */
public class User extends BaseModel implements Parcelable {

    @SerializedName("email")
    private String email;
    @SerializedName("name")
    private String name;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("type")
    private AccountInfoManager.UserType type;

    /**
     * The arguments put type before mobile, while the fields and the parcel put mobile before
     * type.
     */
    public User(String id, String email, String name, AccountInfoManager.UserType type, String mobile) {
        super(id);
        this.email = email;
        this.name = name;
        this.type = type;
        this.mobile = mobile;
    }

    /**
     * Order must match writeToParcel: base fields, email, name, mobile, then the type name.
     */
    protected User(Parcel in) {
        super(in);
        this.email = in.readString();
        this.name = in.readString();
        this.mobile = in.readString();
        // A null name stands for a null type; valueOf throws IllegalArgumentException for a name
        // that matches no UserType constant.
        String typeName = in.readString();
        this.type = typeName == null ? null : AccountInfoManager.UserType.valueOf(typeName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(mobile);
        // Writes null for a missing type, which the Parcel constructor turns back into a null
        // type.
        dest.writeString(type == null ? null : type.name());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getEmail() {
        return email;
    }

    /**
     * In this class only email and name have setters; mobile and type stay as they were built.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public AccountInfoManager.UserType getType() {
        return type;
    }
}
