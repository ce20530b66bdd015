/*
 * Gson fills both strings from the keys error and error_description; inside this package the
 * simple name Error means this class, not java.lang.Error.
 */
package com.galrilix.galrilix.restservices.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error body returned by the server
 */
public class Error {

    @SerializedName("error")
    private String error;
    @SerializedName("error_description")
    private String error_description;

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return error_description;
    }
}
