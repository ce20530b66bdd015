package com.galrilix.galrilix.restservices;

import com.galrilix.galrilix.restservices.exception.ServiceException;

/**
 * The {@link RestListener} interface is used to receive a callback from rest calls execution.
 *
 * @param <T> The type of object parsed by the rest request.
 */
public interface RestListener<T> {

    /**
     * Call this when a rest call has executed successfully.
     *
     * @param result The object returned by the rest call.
     */
    void onResponse(T result);

    /**
     * Call this when a rest call executed unsuccessfully.
     *
     * @param exception A {@link ServiceException} object that contains error information for this
     * call.
     * @see ServiceException
     */
    void onError(ServiceException exception);
}
