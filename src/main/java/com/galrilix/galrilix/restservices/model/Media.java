package com.galrilix.galrilix.restservices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An uploaded image with the URLs of its sizes
 */
public class Media extends BaseModel implements Parcelable {

    @SerializedName("sizes")
    private Sizes sizes;

    /**
     * Order must match writeToParcel: base fields, a byte telling whether sizes exist, then the two
     * size URLs.
     */
    protected Media(Parcel in) {
        super(in);
        if (in.readByte() == 1) {
            sizes = new Sizes(in.readString(), in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (sizes == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(sizes.size500);
            dest.writeString(sizes.defaultSize);
        }
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public Sizes getSizes() {
        return sizes;
    }

    /**
     * Image URLs by size
     */
    public static class Sizes {
        @SerializedName("size500")
        private String size500;
        @SerializedName("default")
        private String defaultSize;

        Sizes(String size500, String defaultSize) {
            this.size500 = size500;
            this.defaultSize = defaultSize;
        }

        /**
         * URL of the image scaled to at most 500 px
         */
        public String getSize500() {
            return size500;
        }

        /**
         * URL of the image as uploaded
         */
        public String getDefaultSize() {
            return defaultSize;
        }
    }
}
