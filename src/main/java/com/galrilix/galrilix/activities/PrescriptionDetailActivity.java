/*
 * Shows one prescription and keeps it current. The prescription comes either as a parcelable in
 * the intent or, when only an id is given, from the prescription service; a later intent with an
 * id fetches it again. Its HTML status text is shown in a web view whose custom links open the
 * prescription image, a medicine's details, a quote or buy request, or the advisor chat. Server
 * replies and four channel events all lead to the two updateData methods. These fetch the
 * prescription, replace mPrescription and pass it to the medicines and quotes lists.
 */
package com.galrilix.galrilix.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;
import com.galrilix.galrilix.R;
import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.fragments.ListMedicineFragment;
import com.galrilix.galrilix.fragments.ListQuoteFragment;
import com.galrilix.galrilix.layer.MessagesListActivity;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.Prescription;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.utils.ImageLoader;
import com.galrilix.galrilix.utils.Utils;
import com.galrilix.galrilix.widgets.ZoomableImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionDetailActivity extends BaseActivity {

    /**
     * Intent key for a parcelable prescription. The chat intents reuse this key to carry only the
     * prescription id string.
     */
    public static final String EXTRA_PRESCRIPTION = "com.galrilix.activities.EXTRA_PRESCRIPTION";
    /**
     * Intent key for a prescription id string. It is read when no parcelable is given and again in
     * onNewIntent.
     */
    public static final String EXTRA_PRESCRIPTION_ID = "com.galrilix.activities.EXTRA_PRESCRIPTION_ID";

    @SuppressWarnings("unused")
    private static final String PRESCRIPTION_DETAIL_FIRST_TIME_KEY = "com.galrilix.galrilix.activities.PRESCRIPTION_DETAIL_FIRST_TIME_KEY";

    private ImageLoader mImageLoader;
    /**
     * The prescription currently shown. It is null until the intent's parcelable or the first
     * fetch arrives, and each successful refresh replaces it.
     */
    private Prescription mPrescription;

    private WebView mStatusText;
    private ProgressBar mProgressBar;

    /**
     * True while updateData(String) has a fetch pending; later calls are dropped until the reply
     * or the error clears it.
     */
    private boolean mUpdating;

    /**
     * The listeners bound on the user's channel in onCreate, by event name; unbound in onDestroy.
     */
    private final Map<String, SubscriptionEventListener> mChannelListeners = new HashMap<>();
    /**
     * Channel taken from the application; onDestroy must unbind from this same instance.
     */
    private Channel mChannel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            setActionBarTitle(R.string.txt_don_thuoc);
        }

        mImageLoader = new ImageLoader(this) {

            @Override
            protected Bitmap processBitmap(Object data) {
                return loadThumbnail((String) data);
            }

        };
        mImageLoader.addImageCache(this);

        mStatusText = findViewById(R.id.webview_status);
        mProgressBar = findViewById(R.id.loading_indicator);

        // Every link clicked in the status page goes through this client. It returns true on every
        // path, so the web view never navigates itself. The checks are separate ifs rather than
        // else-ifs, so each one is tested for every URL.
        mStatusText.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The server's media link opens the prescription image full screen in a zoomable
                // view.
                if (url.equals(ServerAPIFactory.getBaseServerUrl() + "/media")) {
                    View layout = getLayoutInflater().inflate(R.layout.dialog_zoom_image, null);

                    ZoomableImageView zoomableImageView = layout.findViewById(R.id.img_zoomable);

                    String imgUrl;
                    // Prefers the 500 size, then the default size, then a URL built from the image
                    // field. Any null along the media and sizes chain throws and lands on that
                    // last fallback. For example, an empty size500 and a default size "x" pick
                    // "x".
                    try {
                        if (TextUtils.isEmpty(mPrescription.getMedia().getSizes().getSize500())) {
                            if (TextUtils.isEmpty(mPrescription.getMedia().getSizes().getDefaultSize())) {
                                imgUrl = Utils.getPrescriptionImageUrl(mPrescription.getImage());
                            } else {
                                imgUrl = mPrescription.getMedia().getSizes().getDefaultSize();
                            }
                        } else {
                            imgUrl = mPrescription.getMedia().getSizes().getSize500();
                        }
                    } catch (NullPointerException e) {
                        imgUrl = Utils.getPrescriptionImageUrl(mPrescription.getImage());
                    }

                    mImageLoader.loadImage(imgUrl, zoomableImageView);

                    // A new full-screen dialog with no title bar is built on each click to hold
                    // the zoomable image.
                    Dialog dialog = new Dialog(PrescriptionDetailActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.setContentView(layout);
                    dialog.show();
                }

                // Matches any URL that contains the medicine scheme anywhere in the string, not
                // only at its start.
                if (url.contains("medicine:")) {

                    // The medicine id is the first run of digits in the link
                    Pattern p = Pattern.compile("\\d+");
                    Matcher m = p.matcher(url);
                    // For example, "medicine:45-7" opens id "45". A link with no digits shows a
                    // fixed toast instead of opening the detail screen.
                    if (m.find()) {
                        Intent intent = new Intent(PrescriptionDetailActivity.this, MedicineDetailActivity.class);
                        intent.putExtra(MedicineDetailActivity.MEDICINE_ID_EXTRA, m.group());
                        startActivity(intent);
                    } else {
                        Toast.makeText(PrescriptionDetailActivity.this, "Hiện chúng tôi chưa có dữ liệu về thuốc này.\nChúng tôi sẽ cập nhật sớm nhất có thể.", Toast.LENGTH_SHORT).show();
                    }
                }

                // A quote request needs a loaded prescription; before one arrives, the link is
                // swallowed.
                if (url.equals("prescription:quoting")) {
                    if (mPrescription == null) {
                        return true;
                    }
                    // The quote is requested only after the user confirms; the reject button has
                    // no listener and just closes the dialog.
                    new AlertDialog.Builder(PrescriptionDetailActivity.this).setMessage(R.string.action_request_quoting)
                            .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    ServiceFactory.getPrescriptionService()
                                            .requestQuote(mPrescription.getId(), new RestListener<Prescription>() {

                                                @Override
                                                public void onResponse(Prescription response) {
                                                    // Refreshes through updateData(String), which
                                                    // fetches only when the returned id matches the one
                                                    // on screen and no fetch is pending.
                                                    updateData(response.getId());
                                                    mProgressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError(ServiceException e) {
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            mProgressBar.setVisibility(View.GONE);
                                                            Toast.makeText(PrescriptionDetailActivity.this, R.string.error_happens,
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });
                                }
                            }).setNegativeButton(R.string.action_reject, null).create().show();
                }

                // Buying is requested at once, with no confirmation step, and it needs a loaded
                // prescription just as quoting does.
                if (url.equals("prescription:buying")) {
                    if (mPrescription == null) {
                        return true;
                    }
                    mProgressBar.setVisibility(View.VISIBLE);
                    ServiceFactory.getPrescriptionService().requestBuying(mPrescription.getId(), new RestListener<Prescription>() {

                        @Override
                        public void onResponse(Prescription response) {
                            updateData(response.getId());
                            mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(ServiceException e) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.GONE);
                                    Toast.makeText(PrescriptionDetailActivity.this, R.string.error_happens, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }

                if (url.equals("prescription:chat")) {
                    Intent intent = new Intent(PrescriptionDetailActivity.this, MessagesListActivity.class);
                    // These extra keys must match the ones MessagesListActivity reads. The
                    // menu action below uses the same keys.
                    intent.putExtra(EXTRA_PRESCRIPTION, mPrescription.getId());
                    intent.putExtra("com.galrilix.activities.EXTRA_USER", mPrescription.getAdvisor());
                    intent.putExtra(MessagesListActivity.EXTRA_TITLE, "Tư vấn");
                    startActivity(intent);
                }

                return true;
            }

        });

        // A parcelable prescription is shown at once from the intent and then fetched again, so
        // the intent's copy is replaced by server data.
        mPrescription = getIntent().getParcelableExtra(EXTRA_PRESCRIPTION);
        if (mPrescription != null) {
            loadData();
            updateData(mPrescription.getId());
        } else {
            // With neither extra, the screen stays empty. mPrescription stays null, so channel
            // events and refreshes by id do nothing.
            if (getIntent().getStringExtra(EXTRA_PRESCRIPTION_ID) == null) {
                return;
            }

            // A blocking progress dialog covers the first load; both callback paths dismiss it.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "Đang tải dữ liệu", getString(R.string.msg_please_wait));

            ServiceFactory.getPrescriptionService().getPrescriptionById(getIntent().getStringExtra(EXTRA_PRESCRIPTION_ID),
                    new RestListener<Prescription>() {

                        @Override
                        public void onResponse(Prescription response) {
                            // The reply goes straight to updateData(Prescription), skipping the id
                            // check, because nothing is shown yet to compare it with.
                            updateData(response);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(ServiceException e) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(PrescriptionDetailActivity.this, R.string.error_happens, Toast.LENGTH_SHORT).show();
                                }

                            });
                        }

                    });
        }

        // The medicines and quotes lists below the status page get the intent's extras as their
        // arguments; a recreated activity gets them back from the fragment manager.
        if (savedInstanceState == null) {
            ListMedicineFragment medicineFragment = new ListMedicineFragment();
            medicineFragment.setArguments(getIntent().getExtras());
            ListQuoteFragment quoteFragment = new ListQuoteFragment();
            quoteFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.medicine_container, medicineFragment)
                    .add(R.id.quote_container, quoteFragment).commit();
        }

        // Each event's JSON must carry "prescription_id"; updateData ignores other prescriptions.
        mChannel = GalriLixApplication.getChannel();
        // All four events share one handler: parse the prescription id and refresh. A payload
        // without that key throws JSONException, which is only logged, so no refresh happens.
        mChannelListeners.put("prescription_updated", new SubscriptionEventListener() {

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                try {
                    String id = new JSONObject(data).getString("prescription_id");

                    if (!TextUtils.isEmpty(id)) {
                        updateData(id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        mChannelListeners.put("new_quote", new SubscriptionEventListener() {

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                try {
                    String id = new JSONObject(data).getString("prescription_id");

                    if (!TextUtils.isEmpty(id)) {
                        updateData(id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        mChannelListeners.put("quote_updated", new SubscriptionEventListener() {

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                try {
                    String id = new JSONObject(data).getString("prescription_id");

                    if (!TextUtils.isEmpty(id)) {
                        updateData(id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        mChannelListeners.put("quote_removed", new SubscriptionEventListener() {

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                try {
                    String id = new JSONObject(data).getString("prescription_id");

                    if (!TextUtils.isEmpty(id)) {
                        updateData(id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        // Binding starts only after all four listeners are in the map. The map is a HashMap, so
        // the binding order is not fixed.
        for (Map.Entry<String, SubscriptionEventListener> listener : mChannelListeners.entrySet()) {
            mChannel.bind(listener.getKey(), listener.getValue());
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the same listener instances that were bound in onCreate, so this screen stops
        // reacting to events once it is destroyed.
        for (Map.Entry<String, SubscriptionEventListener> listener : mChannelListeners.entrySet()) {
            mChannel.unbind(listener.getKey(), listener.getValue());
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // Only an id extra triggers a reload. A new intent that carries only a parcelable is
        // stored by setIntent but not shown.
        if (getIntent().getStringExtra(EXTRA_PRESCRIPTION_ID) != null) {
            final ProgressDialog progressDialog = ProgressDialog.show(this, "Đang tải dữ liệu", getString(R.string.msg_please_wait));

            ServiceFactory.getPrescriptionService().getPrescriptionById(getIntent().getStringExtra(EXTRA_PRESCRIPTION_ID),
                    new RestListener<Prescription>() {

                        @Override
                        public void onResponse(Prescription response) {
                            // As on the first load, the result replaces whatever prescription was
                            // on screen, even one with a different id.
                            updateData(response);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(ServiceException e) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(PrescriptionDetailActivity.this, R.string.error_happens, Toast.LENGTH_SHORT).show();
                                }

                            });
                        }

                    });
        }
    }

    @Override
    public void onPause() {
        mImageLoader.setPauseWork(false);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The chat item appears only when the prescription has an advisor.
        if (mPrescription != null && mPrescription.getAdvisor() != null) {
            getMenuInflater().inflate(R.menu.menu_chat_advisor, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds the chat item when an advisor appears after the menu was first built, for example
        // after a refresh calls invalidateOptionsMenu. The findItem check stops it from being
        // added twice. Nothing here removes the item.
        if (mPrescription != null && mPrescription.getAdvisor() != null && menu.findItem(R.id.menu_chat_advisor) == null) {
            getMenuInflater().inflate(R.menu.menu_chat_advisor, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_chat_advisor: {
                Intent intent = new Intent(this, MessagesListActivity.class);
                intent.putExtra(EXTRA_PRESCRIPTION, mPrescription.getId());
                intent.putExtra("com.galrilix.activities.EXTRA_USER", mPrescription.getAdvisor());
                intent.putExtra(MessagesListActivity.EXTRA_TITLE, "Tư vấn");
                startActivity(intent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadData() {
        // The title is the prescription label resource followed by " #" and the id; for example,
        // id 42 gives the label then " #42".
        setActionBarTitle(getString(R.string.txt_don_thuoc) + " #" + mPrescription.getId());

        if (!TextUtils.isEmpty(mPrescription.getStatusText())) {
            mStatusText.setVisibility(View.VISIBLE);

            String htmlData = "<link rel='stylesheet' type='text/css' href='styles.css' />" + mPrescription.getStatusText();
            mStatusText.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", null);
        } else {
            // An empty status text hides the web view, so none of its links can be clicked.
            mStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the prescription by id and rebinds the screen. Calls made while a fetch is pending,
     * or for another prescription than the one shown, are dropped, as is the toast-only error
     * path.
     */
    private void updateData(String id) {
        // The call uses id.equals, so id must not be null. The fetch starts only for the
        // prescription already on screen.
        if (!mUpdating && mPrescription != null && id.equals(mPrescription.getId())) {
            mUpdating = true;
            ServiceFactory.getPrescriptionService().getPrescriptionById(id, new RestListener<Prescription>() {

                @Override
                public void onResponse(Prescription response) {
                    // Rebinds before clearing the flag. The flag is cleared even when
                    // updateData(Prescription) returns early because the screen is gone.
                    updateData(response);
                    mUpdating = false;
                }

                @Override
                public void onError(ServiceException e) {
                    // The flag is cleared right away so that the next event or action can start a
                    // new fetch.
                    mUpdating = false;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(PrescriptionDetailActivity.this, R.string.error_happens, Toast.LENGTH_SHORT).show();
                        }

                    });
                }
            });
        }
    }

    /**
     * This replaces the current prescription wholesale and hands it on to the medicines and
     * quotes lists. invalidateOptionsMenu re-runs onPrepareOptionsMenu so the chat item can appear.
     */
    public void updateData(Prescription p) {
        // A reply or event can come after this screen is destroyed, when its lists are detached
        if (getSupportFragmentManager().isDestroyed()) {
            return;
        }
        // The prescription is assigned before loadData, which reads mPrescription. Each list
        // fragment is then found by its container id and cast, so both must already have been
        // added there.
        mPrescription = p;
        invalidateOptionsMenu();
        loadData();
        ((ListMedicineFragment) getSupportFragmentManager().findFragmentById(R.id.medicine_container)).updateData(p);
        ((ListQuoteFragment) getSupportFragmentManager().findFragmentById(R.id.quote_container)).updateData(p);
    }

}
