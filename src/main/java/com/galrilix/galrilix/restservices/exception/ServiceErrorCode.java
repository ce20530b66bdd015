package com.galrilix.galrilix.restservices.exception;

/**
 * Contains common codes used in rest services
 */
public interface ServiceErrorCode {
    int NO_CONNECTION_ERROR = 999; // Error code of no connection
    int UNKNOWN_ERROR = 9999; // Error code of unknown error
}
