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

/**
 * Lists user notifications. The first page is reloaded on each start and new entries are merged
 * in.
 */
public class ListNotificationFragment extends BaseListFragment<Notification> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new NotificationAdapter((BaseActivity) getActivity(), mArrayList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen picks up new notifications.
        loadData(1);
    }

    @Override
    public void loadData(int page) {
        // Always requests page 1 whatever page is passed, so a load-more fetches the newest
        // entries again.
        ServiceFactory.getAccountService().getUserNotifications(1, mNumberItemPerPage, new RestListener<Notification[]>() {
            @Override
            public void onResponse(Notification[] response) {
                if (mArrayList.size() == 0)
                    Collections.addAll(mArrayList, response);
                else {
                    // Keeps only ids not already listed and appends them at the end. For example,
                    // with {1,2} shown, a response of {2,3} adds only 3.
                    List<Notification> result = new ArrayList<>();
                    boolean isDuplicated = false;
                    for (Notification p : response) {
                        for (Notification pr : mArrayList) {
                            if (p.getId().equals(pr.getId())) {
                                isDuplicated = true;
                                break;
                            }
                        }
                        if (!isDuplicated)
                            result.add(p);

                        // Reset for the next response item.
                        isDuplicated = false;
                    }

                    mArrayList.addAll(result);
                }

                mAdapter.notifyDataSetChanged();
                // A full page still advances mCurrentPage, even though the next request asks for
                // page 1 again.
                loadDone(response.length);
            }

            @Override
            public void onError(ServiceException e) {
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
