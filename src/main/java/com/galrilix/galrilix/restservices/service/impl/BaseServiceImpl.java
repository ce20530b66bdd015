/*
 * Shared base for the service classes. It provides two Gson helpers that turn JSON text into
 * models using one date pattern, and asyncLoad, which runs a blocking DataLoader on an AsyncTask
 * and reports to a RestListener. Subclasses write each call as a blocking method and wrap it in a
 * DataLoader for the listener overload.
 */
package com.galrilix.galrilix.restservices.service.impl;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceErrorCode;
import com.galrilix.galrilix.restservices.exception.ServiceException;

import java.lang.reflect.Array;

public class BaseServiceImpl {
    /**
     * Builds a new Gson on each call. Dates must match the pattern, with the zone as a numeric
     * offset such as +0000. JsonSyntaxException is not caught here, unlike in parseResponseArray.
     */
    protected <T> T parseResponse(String response, Class<T> resourceClass) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
        return gson.fromJson(response, resourceClass);
    }

    protected <T> T[] parseResponseArray(String response, Class<T[]> resourceClass) {
        T[] resourceList;
        try {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .create();
            resourceList = gson.fromJson(response, resourceClass);

        } catch (JsonSyntaxException e) {
            // Malformed JSON yields an empty array of the element type instead of an error. The
            // unchecked cast holds because the component type is taken from resourceClass itself.
            resourceList = (T[]) Array.newInstance(resourceClass.getComponentType(), 0);
        }

        return resourceList;
    }

    /**
     * getData declares no checked exception. Subclass overrides can declare "throws
     * ServiceException" only because ServiceException is unchecked.
     */
    interface DataLoader<T> {
        T getData();
    }

    protected <T> void asyncLoad(final RestListener<T> listener, final DataLoader<T> loader) {
        AsyncTask<Void, Void, T> task = new AsyncTask<Void, Void, T>() {
            private ServiceException mError;

            @Override
            protected T doInBackground(Void... params) {
                T data = null;
                try {
                    data = loader.getData();
                } catch (Exception e) {
                    ServiceException serviceException;
                    if (e instanceof ServiceException) {
                        serviceException = (ServiceException) e;
                    } else {
                        // Failures other than ServiceException are wrapped as unknown errors.
                        serviceException = new ServiceException(ServiceErrorCode.UNKNOWN_ERROR, e);
                    }

                    // Kept for onPostExecute, which reports it on the main thread.
                    mError = serviceException;
                }
                return data;
            }

            @Override
            public void onPostExecute(T result) {
                // A loader that returns null without failing produces no callback at all.
                if (mError != null) {
                    listener.onError(mError);
                } else if (result != null) {
                    listener.onResponse(result);
                }
            }
        };
        // execute() must be called from the main thread, where onPostExecute later runs.
        task.execute();
    }
}
