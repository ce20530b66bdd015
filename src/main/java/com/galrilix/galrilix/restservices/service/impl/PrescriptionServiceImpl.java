/*
 * Handles prescription calls: create or update from an image path, delete, fetch by id, request a
 * quote or a purchase, and list pages. Each blocking method builds a request object, runs
 * doRequest() and parses the body with the BaseServiceImpl helpers, and each listener overload
 * runs it through asyncLoad. The list call also caches each page's raw JSON in the default
 * SharedPreferences under one string-set key, with each entry prefixed by its page number. That
 * stored set is shared by every instance and call that uses the same key.
 */
package com.galrilix.galrilix.restservices.service.impl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.method.prescriptionmethod.CreatePrescriptionMethod;
import com.galrilix.galrilix.restservices.method.prescriptionmethod.DeletePrescriptionMethod;
import com.galrilix.galrilix.restservices.method.prescriptionmethod.GetListPrescriptionMethod;
import com.galrilix.galrilix.restservices.method.prescriptionmethod.GetPrescriptionByIdMethod;
import com.galrilix.galrilix.restservices.method.prescriptionmethod.RequestBuyingMethod;
import com.galrilix.galrilix.restservices.method.prescriptionmethod.RequestQuoteMethod;
import com.galrilix.galrilix.restservices.method.prescriptionmethod.UpdatePrescriptionMethod;
import com.galrilix.galrilix.restservices.model.Prescription;
import com.galrilix.galrilix.restservices.service.PrescriptionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionServiceImpl extends BaseServiceImpl implements PrescriptionService {
    @Override
    public Prescription createPrescription(String imagePath) {
        CreatePrescriptionMethod createPrescriptionMethod = new CreatePrescriptionMethod(imagePath);
        // The image path goes to CreatePrescriptionMethod as given; this method does not check it.
        return parseResponse(createPrescriptionMethod.doRequest(), Prescription.class);
    }

    @Override
    public void createPrescription(final String imagePath, RestListener<Prescription> listener) {
        asyncLoad(listener, new DataLoader<Prescription>() {
            @Override
            public Prescription getData() throws ServiceException {
                return createPrescription(imagePath);
            }
        });
    }

    @Override
    public Prescription deletePrescription(String id) {
        DeletePrescriptionMethod deletePrescriptionMethod = new DeletePrescriptionMethod(id);
        return parseResponse(deletePrescriptionMethod.doRequest(), Prescription.class);
    }

    @Override
    public void deletePrescription(final String id, RestListener<Prescription> listener) {
        asyncLoad(listener, new DataLoader<Prescription>() {
            @Override
            public Prescription getData() throws ServiceException {
                return deletePrescription(id);
            }
        });
    }

    @Override
    public Prescription updatePrescription(String id, String imagePath) {
        UpdatePrescriptionMethod updatePrescriptionMethod = new UpdatePrescriptionMethod(id, imagePath);
        return parseResponse(updatePrescriptionMethod.doRequest(), Prescription.class);
    }

    @Override
    public void updatePrescription(final String id, final String imagePath, RestListener<Prescription> listener) {
        asyncLoad(listener, new DataLoader<Prescription>() {
            @Override
            public Prescription getData() throws ServiceException {
                return updatePrescription(id, imagePath);
            }
        });
    }

    @Override
    public Prescription[] getListPrescription(int page, int pageSize) {
        // The cache step below expects page to be 1 or more. pageSize is used only in the request.
        GetListPrescriptionMethod getListPrescriptionMethod = new GetListPrescriptionMethod(page, pageSize);

        try {
            JSONObject jObj = new JSONObject(getListPrescriptionMethod.doRequest());
            // A missing _embedded or items key throws before any cache write, so the stored pages
            // stay as they were.
            JSONObject embedded = jObj.getJSONObject("_embedded");
            String listPrescriptionJSON = embedded.getJSONArray("items").toString();
            // These are the application context's default preferences, so the cache outlives this
            // object.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext());
            Set<String> noPages = new HashSet<>();
            // On the first call nothing is stored, so the empty default set is used. The stored set
            // must not be changed in place, so a copy is taken.
            Set<String> listSet = new HashSet<>(sharedPref.getStringSet("com.galrilix.galrilix.fragments.LIST_PRESCRIPTION_KEY", noPages));
            // A set keeps no order, so each entry starts with its zero-padded page number.
            String pageJSON = String.format(Locale.US, "%04d:", page) + listPrescriptionJSON;

            // Cache the page's raw JSON: append a new page, otherwise replace the stored one
            if (listSet.size() < page) {
                // With pages 1 and 2 stored (size 2), a request for page 3 adds "0003:" plus its
                // JSON, and the set grows to 3.
                listSet.add(pageJSON);
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                sharedPref.edit().putStringSet("com.galrilix.galrilix.fragments.LIST_PRESCRIPTION_KEY", listSet).apply();
            } else {
                List<String> list = new ArrayList<>(listSet);
                // Sorted by page number; the page is taken as 1-based here, so page 1 replaces
                // index 0.
                Collections.sort(list);
                // With three pages stored, page 2 sorts to index 1 and is overwritten. The %04d
                // padding keeps the order right past page 9, because "0010" sorts after "0009".
                list.set(page-1, pageJSON);
                // putStringSet takes a Set, so the ordered list is turned back into one.
                Set<String> allPages = new HashSet<>(list);
                sharedPref.edit().putStringSet("com.galrilix.galrilix.fragments.LIST_PRESCRIPTION_KEY", allPages).apply();
            }

            // Parsed after caching, so the raw text is stored even when parseResponseArray falls
            // back to an empty array.
            return parseResponseArray(listPrescriptionJSON, Prescription[].class);
        } catch (JSONException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public void getListPrescription(final int page, final int pageSize, RestListener<Prescription[]> listener) {
        asyncLoad(listener, new DataLoader<Prescription[]>() {
            @Override
            public Prescription[] getData() throws ServiceException {
                return getListPrescription(page, pageSize);
            }
        });
    }

    @Override
    public Prescription getPrescriptionById(String id) {
        GetPrescriptionByIdMethod getPrescriptionByIdMethod = new GetPrescriptionByIdMethod(id);
        return parseResponse(getPrescriptionByIdMethod.doRequest(), Prescription.class);
    }

    @Override
    public void getPrescriptionById(final String id, RestListener<Prescription> listener) {
        asyncLoad(listener, new DataLoader<Prescription>() {
            @Override
            public Prescription getData() throws ServiceException {
                return getPrescriptionById(id);
            }
        });

    }

    @Override
    public Prescription getPrescriptionImage(String id) {
        // Uses the same request and parsing as getPrescriptionById; no separate image request is
        // made here.
        return getPrescriptionById(id);
    }

    @Override
    public void getPrescriptionImage(final String id, RestListener<Prescription> listener) {
        asyncLoad(listener, new DataLoader<Prescription>() {
            @Override
            public Prescription getData() throws ServiceException {
                // Calls getPrescriptionById directly, so this overload and the getPrescriptionById
                // listener overload behave identically.
                return getPrescriptionById(id);
            }
        });
    }

    @Override
    public Prescription requestBuying(String id) {
        RequestBuyingMethod requestBuyingMethod = new RequestBuyingMethod(id);
        // Returns the Prescription parsed from the response body, just as requestQuote does.
        return parseResponse(requestBuyingMethod.doRequest(), Prescription.class);
    }

    @Override
    public void requestBuying(final String id, RestListener<Prescription> listener) {
        asyncLoad(listener, new DataLoader<Prescription>() {
            @Override
            public Prescription getData() throws ServiceException {
                return requestBuying(id);
            }
        });
    }

    @Override
    public Prescription requestQuote(String id) {
        RequestQuoteMethod requestQuoteMethod = new RequestQuoteMethod(id);
        return parseResponse(requestQuoteMethod.doRequest(), Prescription.class);
    }

    @Override
    public void requestQuote(final String id, RestListener<Prescription> listener) {
        asyncLoad(listener, new DataLoader<Prescription>() {
            @Override
            public Prescription getData() throws ServiceException {
                return requestQuote(id);
            }
        });
    }
}
