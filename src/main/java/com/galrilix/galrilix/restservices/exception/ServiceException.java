/*
 * Runtime exception for failed REST calls. It carries either a numeric code (an HTTP status or a
 * ServiceErrorCode value) or a server Error model, depending on which constructor built it.
 */
package com.galrilix.galrilix.restservices.exception;

public class ServiceException extends RuntimeException {
    /**
     * Stays 0 unless a constructor that takes an int code sets it, so 0 means no code was given.
     */
    private int mErrorCode;
    /**
     * Stays null unless the exception was built from a server Error.
     */
    private com.galrilix.galrilix.restservices.model.Error mError;


    public ServiceException() {
        super();
    }

    /**
     *
     * @param error is error which returned from Server. The error parameter will contain error code
     *              and error detail of that error
     *
     */
    public ServiceException(com.galrilix.galrilix.restservices.model.Error error) {
        super();
        mError = error;
    }

    public ServiceException(String detailMessage) {
        super(detailMessage);
    }

    public ServiceException(com.galrilix.galrilix.restservices.model.Error error ,String detailMessage) {
        super(detailMessage);
        mError = error;
    }
    /**
     * doRequest uses this form with the HTTP status and message, or with NO_CONNECTION_ERROR or
     * UNKNOWN_ERROR.
     */
    public ServiceException(int errorCode, String detailMessage) {
        super(detailMessage);
        mErrorCode = errorCode;
    }

    public ServiceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ServiceException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mErrorCode = errorCode;
    }

    public ServiceException(Throwable throwable) {
        super(throwable);
    }

    public ServiceException(int errorCode, Throwable throwable) {
        super(throwable);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Get information about error which returned from Server
     */
    public com.galrilix.galrilix.restservices.model.Error getError() {
        return mError;
    }
}
