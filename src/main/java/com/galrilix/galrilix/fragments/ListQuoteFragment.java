/*
 * Shows the price quotes of one prescription as a list, with a WebView as the list's empty view
 * that displays an HTML notice or a fixed waiting message. onCreate takes the prescription from
 * the fragment arguments, builds the adapter on its quote list and binds three channel events, and
 * onDestroy unbinds those same listener objects. Pull-to-refresh, a confirmed quote request and
 * matching channel events all refetch the prescription by id and pass it to
 * updateData(Prescription), which refills the list in place and picks the notice from the
 * request-buying flag. The WebView only exists once onCreateView has run, and onActivityCreated
 * and updateData both draw into it.
 */
package com.galrilix.galrilix.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;
import com.galrilix.galrilix.R;
import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.activities.BaseActivity;
import com.galrilix.galrilix.activities.PrescriptionDetailActivity;
import com.galrilix.galrilix.listadapters.QuoteAdapter;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.Prescription;
import com.galrilix.galrilix.restservices.model.Quote;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.utils.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ListQuoteFragment extends BaseListFragment<Quote> {
    /**
     * Loads quote thumbnails for the adapter; its bitmaps come from loadThumbnail only while the
     * fragment is still attached.
     */
    private ImageLoader mImageLoader;

    /**
     * The prescription being shown. updateData(Prescription) replaces it, and its id is the filter
     * that channel events must match before anything is refetched.
     */
    private Prescription mPrescription;
    /**
     * The list's empty view, found as android.R.id.empty, so it is what shows while there are no
     * quotes.
     */
    private WebView mWebView;
    /**
     * The listeners bound on the user's channel in onCreate, by event name; unbound in onDestroy.
     */
    private final Map<String, SubscriptionEventListener> mChannelListeners = new HashMap<>();
    /**
     * Kept so that onDestroy unbinds from the same channel object that onCreate bound to.
     */
    private Channel mChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading can finish after the fragment has been detached, so the check on isAdded and
        // getActivity returns a null bitmap instead of touching a missing activity.
        mImageLoader = new ImageLoader(getActivity()) {
            @Override
            protected Bitmap processBitmap(Object data) {
                if (ListQuoteFragment.this.isAdded() && ListQuoteFragment.this.getActivity() != null) {
                    return loadThumbnail((String) data);
                }
                return null;
            }
        };
        // The cast means the host activity must be an AppCompatActivity.
        mImageLoader.addImageCache((AppCompatActivity) getActivity());

        // getArguments must be non-null here; a fragment created without arguments fails on this
        // line.
        mPrescription = getArguments().getParcelable(PrescriptionDetailActivity.EXTRA_PRESCRIPTION);
        if (mPrescription != null) {
            // updateData later clears and refills this same list object rather than assigning a
            // new one, which keeps the reference handed to the adapter on the next line current.
            mArrayList = mPrescription.getQuotes();

            mAdapter = new QuoteAdapter((BaseActivity) getActivity(), mArrayList, mImageLoader, mPrescription.getId());
        }
        else {
            // With no prescription the adapter is given a null prescription id, and loadData does
            // nothing later.
            mAdapter = new QuoteAdapter((BaseActivity) getActivity(), mArrayList, mImageLoader, null);
        }

        mChannel = GalriLixApplication.getChannel();
        // All three events go to updateData(String), which refetches only when the payload's
        // prescription_id equals the shown prescription's id.
        mChannelListeners.put("new_quote", new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, String data) {
                updateData(data);
            }
        });
        mChannelListeners.put("quote_updated", new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, String data) {
                updateData(data);
            }
        });
        mChannelListeners.put("quote_removed", new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, String data) {
                updateData(data);
            }
        });
        // Keeping the listener objects in the map lets onDestroy unbind exactly these instances by
        // event name.
        for (Map.Entry<String, SubscriptionEventListener> listener : mChannelListeners.entrySet()) {
            mChannel.bind(listener.getKey(), listener.getValue());
        }

        // loadData ignores its page number and always fetches the whole prescription with all its
        // quotes, so the list is marked as ended from the start.
        mEndOfList = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Same notice choice as updateData: a request-buying value of "1" shows the status notice,
        // and any other value, null included since the literal is on the left of equals, shows the
        // pharmacies notice. A chosen notice that is empty falls back to the waiting message.
        if (mPrescription != null) {
            if ("1".equals(mPrescription.getRequestBuying())) {
                if (!TextUtils.isEmpty(mPrescription.getStatusNotice())) {
                    // The server base URL lets relative links and resources in the notice HTML
                    // resolve against the server.
                    mWebView.loadDataWithBaseURL(ServerAPIFactory.getBaseServerUrl(), mPrescription.getStatusNotice(), "text/html", "utf-8", null);
                } else {
                    setEmptyMessage();
                }
            }
            else {
                if (!TextUtils.isEmpty(mPrescription.getPharmaciesNotice())) {
                    mWebView.loadDataWithBaseURL(ServerAPIFactory.getBaseServerUrl(), mPrescription.getPharmaciesNotice(), "text/html", "utf-8", null);
                } else {
                    setEmptyMessage();
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout parameters from the container are applied to the
        // root view.
        View rootView = inflater.inflate(R.layout.fragment_list_medicine, null);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        mWebView = rootView.findViewById(android.R.id.empty);
        WebSettings webSettings = mWebView.getSettings();
        // Content access stays on, each kind of file-URL access is turned off, and JavaScript and
        // DOM storage are enabled for the notice HTML.
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Only the in-app ask-price link is handled here; every other URL returns false so the
        // WebView loads it itself.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The notice HTML links to this URL to ask pharmacies for a price quote
                if (url.equals("inapp://askPrice")) {
                    // A confirmation dialog comes first; the reject button has no listener, so it
                    // only closes the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Gửi yêu cầu báo giá?")
                            .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On success loadData(1) refetches the whole prescription, so
                                    // the list and notice are redrawn from the server's current
                                    // state.
                                    ServiceFactory.getPrescriptionService()
                                            .requestBuying(mPrescription.getId(), new RestListener<Prescription>() {
                                                @Override
                                                public void onResponse(Prescription response) {
                                                    loadData(1);
                                                }

                                                @Override
                                                public void onError(ServiceException exception) {
                                                    // The fragment may have gone while the request ran.
                                                    if (getActivity() == null) {
                                                        return;
                                                    }
                                                    // runOnUiThread makes the Toast run on the main
                                                    // thread whichever thread delivers the error
                                                    // callback.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(getActivity(), R.string.error_happens, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });
                                }
                            })
                            .setNegativeButton(R.string.action_reject, null)
                            .create()
                            .show();
                    // Returning true consumes the link, so the WebView does not try to open the
                    // in-app URL.
                    return true;
                }

                return false;
            }
        });

        mProgressBar = rootView.findViewById(R.id.loading_indicator);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks this load as a pull-to-refresh before the prescription is fetched again.
                isRefresh = true;
                loadData(1);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light);

        mLoadMoreIndicator = rootView.findViewById(R.id.load_more_indicator);
        // 50 dp converted to pixels for the current screen, e.g. 100 px at a density of 2.0.
        mLoadMoreIndicatorOffSet = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, getResources().getDisplayMetrics());

        return rootView;
    }

    @Override
    public void onPause() {
        mImageLoader.setPauseWork(false);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unbinds the same event names and listener objects that onCreate bound, so the channel
        // stops calling into this destroyed fragment.
        for (Map.Entry<String, SubscriptionEventListener> listener : mChannelListeners.entrySet()) {
            mChannel.unbind(listener.getKey(), listener.getValue());
        }
        super.onDestroy();
    }

    @Override
    public void loadData(int page) {
        // The page number is not used; every call fetches the full prescription, and with no
        // prescription nothing is requested.
        if (mPrescription != null) {
            ServiceFactory.getPrescriptionService()
                    .getPrescriptionById(mPrescription.getId(), new RestListener<Prescription>() {
                        @Override
                        public void onResponse(Prescription response) {
                            updateData(response);
                            // loadDone(-1) runs after the list has been refilled, on both the
                            // success and the error path.
                            loadDone(-1);
                        }

                        @Override
                        public void onError(ServiceException exception) {
                            // The fragment may have gone while the request ran.
                            if (getActivity() == null) {
                                return;
                            }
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

    /**
     * A payload without "prescription_id" makes getString throw JSONException, which is only
     * logged, so a malformed event changes nothing. An empty id, or one of another prescription
     * than the one shown, is also skipped.
     */
    private void updateData(String data) {
        try {
            // The event's prescription_id must be the shown prescription's, which is then fetched.
            JSONObject jo = new JSONObject(data);
            String prescriptionId = jo.getString("prescription_id");
            if (!TextUtils.isEmpty(prescriptionId) && mPrescription != null && prescriptionId.equals(mPrescription.getId())) {
                ServiceFactory.getPrescriptionService()
                        .getPrescriptionById(prescriptionId, new RestListener<Prescription>() {
                            @Override
                            public void onResponse(Prescription response) {
                                updateData(response);
                            }

                            @Override
                            public void onError(ServiceException exception) {
                                // The fragment may have gone while the request ran.
                                if (getActivity() == null) {
                                    return;
                                }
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the fetched prescription as the new current one, replaces the list contents with its
     * quotes, gives the adapter its id and redraws, then loads the notice. E.g. request-buying "1"
     * with an empty status notice ends in setEmptyMessage.
     */
    public void updateData(final Prescription prescription) {
        mPrescription = prescription;

        // clear and addAll keep the list object the adapter was built with, instead of swapping in
        // the prescription's own list.
        mArrayList.clear();
        mArrayList.addAll(prescription.getQuotes());

        ((QuoteAdapter) mAdapter).setPrescriptionId(prescription.getId());
        mAdapter.notifyDataSetChanged();

        // Same branch as onActivityCreated, now driven by the freshly fetched prescription.
        if ("1".equals(prescription.getRequestBuying())) {
            if (!TextUtils.isEmpty(prescription.getStatusNotice())) {
                mWebView.loadDataWithBaseURL(ServerAPIFactory.getBaseServerUrl(), prescription.getStatusNotice(), "text/html", "utf-8", null);
            } else {
                setEmptyMessage();
            }
        }

        else {
            if (!TextUtils.isEmpty(prescription.getPharmaciesNotice())) {
                mWebView.loadDataWithBaseURL(ServerAPIFactory.getBaseServerUrl(), prescription.getPharmaciesNotice(), "text/html", "utf-8", null);
            } else {
                setEmptyMessage();
            }
        }
    }

    public void setEmptyMessage() {
        // No base URL is needed for this fixed text; the MIME type carries charset UTF-8 because
        // the text has non-ASCII letters.
        mWebView.loadData("Chưa có báo giá từ nhà thuốc. Xin hãy chờ trong ít phút!", "text/html; charset=UTF-8", null);
    }
}
