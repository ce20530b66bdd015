/*
 * Lists the user's notifications in pages from the account service, loading page 1 each time the
 * fragment starts. New pages are merged into the list rather than replacing it, and any
 * notification whose id is already shown is dropped. loadDone then updates the page count and the
 * end flag from the size of the response.
 */
package com.galrilix.galrilix.fragments;

import android.os.Bundle;
import android.widget.Toast;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.activities.BaseActivity;
import com.galrilix.galrilix.listadapters.NotificationAdapter;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.Notification;
import com.galrilix.galrilix.restservices.service.ServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListNotificationFragment extends BaseListFragment<Notification> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new NotificationAdapter((BaseActivity) getActivity(), mArrayList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // prepareLoadData is not called, so a restart keeps the current items and merges page 1
        // into them.
        loadData(1);
    }

    @Override
    public void loadData(final int page) {
        // Blocks scroll-triggered loads until loadDone.
        mLoading = true;
        ServiceFactory.getAccountService().getUserNotifications(page, mNumberItemPerPage, new RestListener<Notification[]>() {
            @Override
            public void onResponse(Notification[] response) {
                // An empty list takes the whole response without any checks.
                if (mArrayList.size() == 0)
                    Collections.addAll(mArrayList, response);
                else {
                    List<Notification> result = new ArrayList<>();
                    boolean isDuplicated = false;
                    // Each response item is compared by id against every item already listed. For
                    // example, with ids 1 to 10 shown, a page holding 9, 10 and 11 adds only 11.
                    // isDuplicated is reset after each item, so one match does not drop later
                    // items.
                    for (Notification p : response) {
                        for (Notification pr : mArrayList) {
                            if (p.getId().equals(pr.getId())) {
                                isDuplicated = true;
                                break;
                            }
                        }
                        if (!isDuplicated)
                            result.add(p);

                        isDuplicated = false;
                    }

                    mArrayList.addAll(result);
                }

                mAdapter.notifyDataSetChanged();
                // Reloading page 1 into a list already paged leaves the page count as it was, so a
                // load-more still asks for the page after the last one loaded.
                loadDone(page == 1 && mCurrentPage > 0 ? -1 : response.length);
            }

            @Override
            public void onError(ServiceException e) {
                // The fragment may have gone while the request ran.
                if (getActivity() == null) {
                    return;
                }
                // The toast is shown only from the posted Runnable; loadDone(-1) then clears the
                // loading flag without changing the page count.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.error_happens, Toast.LENGTH_SHORT).show();
                        loadDone(-1);
                    }
                });
            }
        });
    }
}
