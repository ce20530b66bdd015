/*
 * Shows the medicines of one prescription in a list, with the prescription's HTML notice rendered
 * in a WebView placed in the list's empty-view slot. The layout is inflated here instead of in the
 * base class. mEndOfList is set at creation, so reaching the bottom shows the no-more-items toast
 * rather than loading a page. Pull-to-refresh calls loadData, which fetches the whole prescription
 * again by id and passes it to updateData; loadDone(-1) then only resets the indicators. When the
 * notice is empty, a processing message is shown in the WebView instead.
 */
package com.galrilix.galrilix.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.activities.BaseActivity;
import com.galrilix.galrilix.listadapters.MedicineAdapter;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.Medicine;
import com.galrilix.galrilix.restservices.model.Prescription;
import com.galrilix.galrilix.restservices.service.ServiceFactory;

public class ListMedicineFragment extends BaseListFragment<Medicine> {

    private static final String UPDATE_MEDICINE_FIRST_TIME_KEY = "com.galrilix.galrilix.fragments.UPDATE_MEDICINE_FIRST_TIME_KEY";
    private Prescription mPrescription;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new MedicineAdapter((BaseActivity) getActivity(), mArrayList);
        // A prescription is loaded whole, not by page, so the list starts out marked as ended.
        mEndOfList = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Renders only when mPrescription is already set at this point; otherwise the view stays
        // as inflated.
        if (mPrescription != null) {
            if (!TextUtils.isEmpty(mPrescription.getItemsNotice())) {
                mWebView.loadDataWithBaseURL(ServerAPIFactory.getBaseServerUrl(), mPrescription.getItemsNotice(), "text/html", "utf-8", null);
            } else {
                setEmptyMessage();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_medicine, null);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // The WebView takes the android.R.id.empty slot, so mEmptyTextView from the base stays
        // unset here, and this class writes its empty state through its own no-argument
        // setEmptyMessage.
        mWebView = rootView.findViewById(android.R.id.empty);

        WebSettings settings = mWebView.getSettings();
        // Content-provider access is on, while file access and file-URL access to other files or
        // origins are off; JavaScript and DOM storage are on for the notice HTML.
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        mProgressBar = rootView.findViewById(R.id.loading_indicator);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefresh = true;
                loadData(1);
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light);

        mLoadMoreIndicator = rootView.findViewById(R.id.load_more_indicator);

        mLoadMoreIndicatorOffSet = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources()
                        .getDisplayMetrics());

        return rootView;
    }

    @Override
    public void loadData(int page) {
        // The page argument is not used, and with no prescription set, nothing is requested.
        if (mPrescription != null) {
            ServiceFactory.getPrescriptionService().getPrescriptionById(mPrescription.getId(), new RestListener<Prescription>() {
                @Override
                public void onResponse(Prescription response) {
                    // The fragment may have gone while the request ran.
                    if (getActivity() == null) {
                        return;
                    }
                    updateData(response);
                    // -1 tells loadDone to leave the page count and the end flag alone, so the
                    // list stays marked as ended.
                    loadDone(-1);
                }

                @Override
                public void onError(ServiceException e) {
                    if (getActivity() == null) {
                        return;
                    }
                    // The error path posts to the UI thread before it shows the toast and touches
                    // the indicators.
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

    public void updateData(Prescription p) {
        // The list contents are replaced with the prescription's medicines, not merged with them.
        mPrescription = p;
        mArrayList.clear();
        mArrayList.addAll(p.getMedicines());
        mAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(p.getItemsNotice())) {
            // The server base URL lets relative links and resources in the notice resolve against
            // the server.
            mWebView.loadDataWithBaseURL(ServerAPIFactory.getBaseServerUrl(), p.getItemsNotice(), "text/html", "utf-8", null);
        } else {
            setEmptyMessage();
        }
    }

    public void setEmptyMessage() {
        // The message string is loaded as HTML, with no base URL.
        mWebView.loadData(getActivity().getString(R.string.msg_processing_prescription), "text/html; charset=UTF-8", null);
    }
}
