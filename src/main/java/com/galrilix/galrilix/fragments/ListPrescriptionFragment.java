package com.galrilix.galrilix.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.activities.BaseActivity;
import com.galrilix.galrilix.listadapters.PrescriptionAdapter;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.Prescription;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.utils.ImageLoader;

import java.util.Collections;

/**
 * The patient's prescriptions, a page at a time: the first page when created or pulled to
 * refresh, the next one when the end of the list is reached.
 */
public class ListPrescriptionFragment extends BaseListFragment<Prescription> {
    private ImageLoader mImageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageLoader = new ImageLoader(getActivity()) {
            @Override
            protected Bitmap processBitmap(Object data) {
                return loadThumbnail((String) data);
            }
        };
        mImageLoader.addImageCache((AppCompatActivity) getActivity());

        mAdapter = new PrescriptionAdapter((BaseActivity) getActivity(), mArrayList, mImageLoader);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData(1);
    }

    @Override
    public void onPause() {
        mImageLoader.setPauseWork(false);
        super.onPause();
    }

    @Override
    public void loadData(int page) {
        prepareLoadData(page);
        ServiceFactory.getPrescriptionService().getListPrescription(page, mNumberItemPerPage, new RestListener<Prescription[]>() {
            @Override
            public void onResponse(Prescription[] response) {
                // The fragment may have gone while the request ran.
                if (!isAdded()) {
                    return;
                }
                Collections.addAll(mArrayList, response);
                loadDone(response.length);
            }

            @Override
            public void onError(ServiceException e) {
                // Called on the main thread, like onResponse.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.error_happens, Toast.LENGTH_SHORT).show();
                loadDone(-1);
            }
        });
    }
}
