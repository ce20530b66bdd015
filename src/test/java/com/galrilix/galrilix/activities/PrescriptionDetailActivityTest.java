/*
 * Checks the prescription detail screen opened either from a parcelled Prescription or from an id
 * alone. It covers the status page loaded into a WebView, the custom link schemes and the advisor
 * menu, and how the screen reacts to server events. Server state is set through StandIn stub
 * endpoints and read back with serverField. Events only reach the screen after waitForChannel sees
 * a subscriber on the user's channel, so tests subscribe before stubbing any event. The static
 * helpers are also imported by PrescriptionMedicinesTest and PrescriptionQuotesTest.
 */
package com.galrilix.galrilix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.fragments.ListMedicineFragment;
import com.galrilix.galrilix.fragments.ListQuoteFragment;
import com.galrilix.galrilix.layer.MessagesListActivity;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.model.Prescription;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.widgets.ZoomableImageView;

import com.pusher.client.channel.impl.ChannelImpl;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;

/**
 * The prescription's status page and its links, opened by parcel or by id, refreshed by
 * the server's events.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    /** Sends a prescription photo through the app as the signed-in patient; returns its id. */
    static String newPrescription() throws Exception {
        // The file is deleted when the JVM exits, and REPLACE_EXISTING lets the download overwrite
        // the empty file createTempFile already made.
        File photo = File.createTempFile("prescription", ".png");
        photo.deleteOnExit();
        // The image comes from the StandIn server's own stub route, so the upload sends an actual
        // image file.
        try (InputStream in = new URL(StandIn.server().getUrl() + "/stub/images/photo.png").openStream()) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Uploads as whoever was signed in last, so callers must sign in first.
        return ServiceFactory.getPrescriptionService().createPrescription(photo.getPath()).getId();
    }

    static Prescription fetch(String id) {
        return ServiceFactory.getPrescriptionService().getPrescriptionById(id);
    }

    static PrescriptionDetailActivity open(Intent intent) {
        // setClass fills in the component, so callers pass an Intent that carries only extras.
        intent.setClass(RuntimeEnvironment.getApplication(), PrescriptionDetailActivity.class);
        return Robolectric.buildActivity(PrescriptionDetailActivity.class, intent).setup().get();
    }

    /** Waits until the app listens on the user's channel, so the server's events reach it. */
    static void waitForChannel(User user) {
        // Polls the stub's subscriber count for the user's channel. An event stubbed before any
        // subscriber exists could be sent before the app listens and never reach it.
        StandIn.waitFor(() -> new JSONObject(StandIn.stub("GET", "/stub/pusher?channel=user_" + user.getId()))
                .getInt("subscribers") > 0);
    }

    static String serverField(String id, String name) throws Exception {
        // optString returns an empty string when the field is absent, so callers comparing against
        // "quoting" or "1" simply keep waiting until the server sets it.
        return new JSONObject(StandIn.stub("GET", "/stub/prescriptions/" + id)).optString(name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String statusPage(PrescriptionDetailActivity activity) {
        // Reads the data last passed to loadDataWithBaseURL, the HTML the screen builds before the
        // WebView renders it.
        return shadowOf((WebView) activity.findViewById(R.id.webview_status)).getLastLoadDataWithBaseURL().data;
    }

    private static Intent nextStarted(PrescriptionDetailActivity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void statusPageLinksAndAdvisorMenu() throws Exception {
        StandIn.signIn("84907000001");
        String id = newPrescription();
        StandIn.stub("POST", "/stub/prescriptions/" + id + "/items?medicine_id=1&quantity=10&unit=vien&best_unit_price=1500");
        // An item and an advisor with user id 2 give the status page its links and give the chat
        // and menu an advisor to open.
        StandIn.stub("POST", "/stub/prescriptions/" + id + "/advisor?user_id=2");
        Prescription prescription = fetch(id);

        // Opened from the parcel, so the title and status page are read right away without waiting
        // for a fetch.
        PrescriptionDetailActivity activity = open(new Intent().putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION, prescription));
        WebView web = (WebView) activity.findViewById(R.id.webview_status);
        // The assets base URL lets the relative styles.css link in the page resolve to the app's
        // assets.
        assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(statusPage(activity).startsWith("<link rel='stylesheet' type='text/css' href='styles.css' />"));
        assertTrue(statusPage(activity).endsWith(prescription.getStatusText()));
        assertEquals("Đơn thuốc #" + id, activity.getSupportActionBar().getTitle());
        WebViewClient links = shadowOf(web).getWebViewClient();

        // A link to the server's media path is consumed (true) and shown in a dialog holding a
        // ZoomableImageView.
        assertTrue(links.shouldOverrideUrlLoading(web, ServerAPIFactory.getBaseServerUrl() + "/media"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_zoomable) instanceof ZoomableImageView);

        links.shouldOverrideUrlLoading(web, "medicine:1");
        // The medicine link opens the medicine detail screen with the id 1 from the link.
        assertEquals("1", nextStarted(activity, MedicineDetailActivity.class).getStringExtra(MedicineDetailActivity.MEDICINE_ID_EXTRA));

        links.shouldOverrideUrlLoading(web, "prescription:chat");
        Intent chat = nextStarted(activity, MessagesListActivity.class);
        assertEquals(id, chat.getStringExtra("com.galrilix.activities.EXTRA_PRESCRIPTION"));
        // The chat link opens the conversation for this prescription with the advisor, user 2,
        // added above.
        assertEquals("2", ((User) chat.getParcelableExtra("com.galrilix.activities.EXTRA_USER")).getId());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_chat_advisor));
        assertEquals("2", ((User) nextStarted(activity, MessagesListActivity.class).getParcelableExtra("com.galrilix.activities.EXTRA_USER")).getId());

        // Quoting asks first: rejecting sends nothing, agreeing sends the request
        links.shouldOverrideUrlLoading(web, "prescription:quoting");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets any work queued by the negative button run, so the check below would catch a
        // request it sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!"quoting".equals(serverField(id, "state")));
        links.shouldOverrideUrlLoading(web, "prescription:quoting");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request goes to the server asynchronously, so the state is polled rather than
        // asserted once.
        StandIn.waitFor(() -> "quoting".equals(serverField(id, "state")));

        links.shouldOverrideUrlLoading(web, "prescription:buying");
        // Unlike quoting, the buying link sends its request with no dialog to click.
        StandIn.waitFor(() -> "1".equals(serverField(id, "request_buying")));
    }

    @Test
    public void openedByIdAndRefreshedOnEvents() throws Exception {
        User user = StandIn.signIn("84907000002");
        String id = newPrescription();

        PrescriptionDetailActivity activity = open(new Intent().putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_ID, id));
        // Opened by id only, the title appears after the screen fetches the prescription, so it is
        // awaited.
        StandIn.waitFor(() -> ("Đơn thuốc #" + id).equals(activity.getSupportActionBar().getTitle()));
        assertTrue(statusPage(activity).endsWith(fetch(id).getStatusText()));

        waitForChannel(user);
        // The URL-encoded status text is pushed as an event on the user's channel, and the screen
        // reloads its status page from it.
        StandIn.stub("POST", "/stub/prescriptions/" + id + "/status?status_text=" + URLEncoder.encode("<p>Đã kiểm tra</p>", "UTF-8"));
        StandIn.waitFor(() -> statusPage(activity).endsWith("<p>Đã kiểm tra</p>"));
        // The refresh replaces the status page but keeps the title.
        assertEquals("Đơn thuốc #" + id, activity.getSupportActionBar().getTitle());
    }

    @Test
    public void anEventAfterTheScreenIsClosedLeavesItsListsAlone() throws Exception {
        User user = StandIn.signIn("84907000003");
        String id = newPrescription();
        Intent intent = new Intent().putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_ID, id);
        // Counts the channel's new_quote listeners before any screen exists, as the baseline.
        int listeners = listeners();
        ActivityController<PrescriptionDetailActivity> closed = Robolectric.buildActivity(PrescriptionDetailActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), PrescriptionDetailActivity.class)).setup();
        waitForChannel(user);
        closed.pause().stop().destroy();
        // Destroying the first screen must remove every listener it added, leaving the count at
        // the baseline.
        assertEquals(listeners, listeners());
        // The second screen reuses the same intent, whose component was set by the setClass above.
        PrescriptionDetailActivity shown = open(intent);

        // Only the shown screen and its lists still listen
        StandIn.stub("POST", "/stub/prescriptions/" + id + "/status?status_text=" + URLEncoder.encode("<p>Mới</p>", "UTF-8"));
        StandIn.waitFor(() -> statusPage(shown).endsWith("<p>Mới</p>"));
        // The test has no assertion after this point. The sleep and idle give late callbacks time
        // to run, so the test passes only if none of them throws.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The listeners the user's channel has for new quotes. */
    @SuppressWarnings("unchecked")
    private static int listeners() throws Exception {
        // Reads the private listener map of the Pusher ChannelImpl by reflection, because the
        // channel gives no public count.
        Field field = ChannelImpl.class.getDeclaredField("eventNameToListenerMap");
        field.setAccessible(true);
        Set<?> set = ((Map<String, Set<?>>) field.get(GalriLixApplication.getChannel())).get("new_quote");
        // A null set means no listener was ever registered for new_quote, which counts as 0.
        return set == null ? 0 : set.size();
    }

    /** Waits a second of real time, idling the main looper. */
    private static void settle() {
        // Uses wall-clock time because responses arrive on real threads. StandIn.waitFor keeps
        // idling the main looper until the second has passed.
        long end = System.currentTimeMillis() + 1000;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void eventsOfAnotherPrescriptionAndRepliesAfterCloseAreIgnored() throws Exception {
        User user = StandIn.signIn("84907000004");
        String id = newPrescription();
        // A second prescription of the same user gives events on the same channel that belong to a
        // different prescription.
        String other = newPrescription();
        ActivityController<PrescriptionDetailActivity> controller = Robolectric.buildActivity(PrescriptionDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrescriptionDetailActivity.class)
                        .putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION, fetch(id))).setup();
        PrescriptionDetailActivity activity = controller.get();
        ListQuoteFragment quotes = (ListQuoteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.quote_container);
        waitForChannel(user);
        StandIn.stub("POST", "/stub/prescriptions/" + other + "/quotes?pharmacy_id=1&pharmacist_id=3&price=90000");
        // There is nothing to wait for, so settle gives the event a full second to arrive before
        // the screen is checked for changes.
        settle();
        assertEquals("Đơn thuốc #" + id, activity.getSupportActionBar().getTitle());
        // The quote for the other prescription must not change this screen's title or add to its
        // empty quote list.
        assertEquals(0, quotes.getListAdapter().getCount());

        // Reloads that fail after the screen is closed are dropped
        ServiceFactory.getPrescriptionService().deletePrescription(id);
        quotes.loadData(1);
        ((ListMedicineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.medicine_container)).loadData(1);
        // The screen is destroyed while both failing requests are still pending. Settle then lets
        // their replies arrive, and the test passes only if handling them does not throw.
        controller.pause().stop().destroy();
        settle();
    }
}
