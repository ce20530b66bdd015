/*
 * Gson fills the name, HTML text and image URL list from the JSON keys name, html and images.
 */
package com.galrilix.galrilix.restservices.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog description of a medicine: name, HTML instructions and image URLs
 */
public class MedicineDetail {

    @SerializedName("name")
    private String name;
    @SerializedName("html")
    private String html;
    /**
     * Gson creates the object through the implicit no-argument constructor, so this empty list
     * remains when the JSON has no images key.
     */
    @SerializedName("images")
    private List<String> images = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public String getHtml() {
        return html;
    }

    public List<String> getImages() {
        return images;
    }
}
