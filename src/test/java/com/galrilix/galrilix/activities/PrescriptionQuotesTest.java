/*
 * Checks the quote list on the prescription detail screen. While there are no quotes, its empty
 * view is a WebView with an ask-price link that asks for confirmation and then sends the request.
 * Quotes stubbed while the screen is open then appear live. Each row shows a price or a waiting
 * text, its discuss button opens the chat, and the pharmacy name opens the map. waitForChannel
 * must come before the quote stubs so the quote events reach the screen.
 */
package com.galrilix.galrilix.activities;

import static com.galrilix.galrilix.activities.PrescriptionDetailActivityTest.fetch;
import static com.galrilix.galrilix.activities.PrescriptionDetailActivityTest.newPrescription;
import static com.galrilix.galrilix.activities.PrescriptionDetailActivityTest.open;
import static com.galrilix.galrilix.activities.PrescriptionDetailActivityTest.serverField;
import static com.galrilix.galrilix.activities.PrescriptionDetailActivityTest.text;
import static com.galrilix.galrilix.activities.PrescriptionDetailActivityTest.waitForChannel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.fragments.ListQuoteFragment;
import com.galrilix.galrilix.layer.MessagesListActivity;
import com.galrilix.galrilix.restservices.model.Pharmacy;
import com.galrilix.galrilix.restservices.model.Quote;
import com.galrilix.galrilix.restservices.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;

/**
 * The detail screen's quotes: the ask-price link, quotes added while it is open, a price or
 * waiting, discuss opens the chat and the pharmacy's name its map.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionQuotesTest {

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Test
    public void askPriceThenLiveQuotesWithChatAndMap() throws Exception {
        User user = StandIn.signIn("84907000021");
        String id = newPrescription();
        PrescriptionDetailActivity activity = open(new Intent().putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION, fetch(id)));
        ListQuoteFragment quotes = (ListQuoteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.quote_container);

        // No quote yet: the notice's ask-price link asks, then sends the request
        WebView notice = (WebView) quotes.getView().findViewById(android.R.id.empty);
        assertTrue(shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("inapp://askPrice"));
        // The in-app link is consumed (true) and opens a confirmation dialog instead of loading a
        // page.
        assertTrue(shadowOf(notice).getWebViewClient().shouldOverrideUrlLoading(notice, "inapp://askPrice"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only confirming sends the request, which the server records as request_buying "1".
        StandIn.waitFor(() -> "1".equals(serverField(id, "request_buying")));

        // Pharmacies quote while the screen is open
        waitForChannel(user);
        StandIn.stub("POST", "/stub/prescriptions/" + id + "/quotes?pharmacy_id=1&pharmacist_id=3&price=150000");
        // The second quote has no price, so the list will hold one priced row and one waiting row.
        StandIn.stub("POST", "/stub/prescriptions/" + id + "/quotes?pharmacy_id=2&pharmacist_id=3");
        StandIn.waitFor(() -> quotes.getListAdapter().getCount() == 2);

        // The first quote in the server's order must match row 0 of the list.
        Quote quote = fetch(id).getQuotes().get(0);
        View priced = quotes.getListAdapter().getView(0, null, quotes.getListView());
        assertEquals(quote.getPharmacy().getName(), text(priced, R.id.pharmacy_name));
        // The expected price is formatted with the default-locale integer format, for example
        // 150000 with grouping separators, inside the txt_price_offer string.
        assertEquals(activity.getString(R.string.txt_price_offer, NumberFormat.getIntegerInstance().format(150000)),
                text(priced, R.id.text_price));
        View waiting = quotes.getListAdapter().getView(1, null, quotes.getListView());
        assertEquals(activity.getString(R.string.txt_waiting_price), text(waiting, R.id.text_price));

        priced.findViewById(R.id.btn_discuss).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagesListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id, chat.getStringExtra("com.galrilix.activities.EXTRA_PRESCRIPTION"));
        // The chat goes to the quoting pharmacist, user 3 in the stub, with the pharmacy's name as
        // its title.
        assertEquals("3", ((User) chat.getParcelableExtra("com.galrilix.activities.EXTRA_USER")).getId());
        assertEquals(quote.getPharmacy().getName(), chat.getStringExtra(MessagesListActivity.EXTRA_TITLE));

        priced.findViewById(R.id.pharmacy_name).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the pharmacy as a parcel, compared here by id.
        assertEquals(quote.getPharmacy().getId(), ((Pharmacy) map.getParcelableExtra(MapsActivity.EXTRA_PHARMACY)).getId());
    }
}
