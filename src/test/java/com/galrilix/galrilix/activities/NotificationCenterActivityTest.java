/*
 * Checks that the notification center shows the user's notifications in server order with the
 * app's time formatting. On a later load it appends only entries it lacks, and a tap on an entry
 * opens the prescription that entry names. The server side is built through the real services plus
 * StandIn stubs: a prescription upload, then a quote and its price changes. The test then drives
 * the activity through a restart and a recreate with an ActivityController. Rows are read with
 * getChildAt after idling the main looper, because only laid-out children exist.
 */
package com.galrilix.galrilix.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.fragments.ListNotificationFragment;
import com.galrilix.galrilix.restservices.model.Notification;
import com.galrilix.galrilix.restservices.model.Prescription;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.utils.Utils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The notification center lists what the server recorded, adds only new entries when it
 * loads again, and opens the prescription a notification names.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards, used here for the uploaded
     * photo.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Test
    public void listsTheActivitiesAddsOnlyNewOnesAndOpensThePrescription() throws Exception {
        StandIn.signIn("84906600001");
        File photo = mFolder.newFile("photo.png");
        // A blank 120x160 PNG gives createPrescription a real image file to upload.
        ImageIO.write(new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB), "png", photo);
        Prescription prescription = ServiceFactory.getPrescriptionService().createPrescription(photo.getPath());
        // The stub answers with JSON for the new quote. Its id is kept so later stubs can change
        // that quote's price.
        String quoteId = new JSONObject(StandIn.stub("POST", "/stub/prescriptions/" + prescription.getId()
                + "/quotes?pharmacy_id=1&pharmacist_id=3&price=150000")).getString("id");
        // This first fetch fixes the expected order and contents of the two rows the list should
        // show.
        Notification[] recorded = ServiceFactory.getAccountService().getUserNotifications(1, 10);
        assertEquals(2, recorded.length);

        ActivityController<NotificationCenterActivity> controller = Robolectric.buildActivity(NotificationCenterActivity.class).setup();
        NotificationCenterActivity center = controller.get();
        final ListFragment fragment = (ListFragment) center.getSupportFragmentManager().getFragments().get(0);
        StandIn.waitFor(() -> fragment.getListAdapter().getCount() == 2);
        ListView list = fragment.getListView();
        // Without idling, the ListView may not have laid out its rows yet, and getChildAt would
        // return null.
        shadowOf(center.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            assertEquals(recorded[i].getMessage(), text(list, i, R.id.text_message));
            // The expected time string is built with the same Utils.timeResolver the app uses, so
            // it does not depend on the clock or locale.
            assertEquals(Utils.timeResolver(center, recorded[i].getCreatedAt()), text(list, i, R.id.text_time));
        }

        // Back to the screen after the pharmacist changed the price: one new entry, added last
        StandIn.stub("POST", "/stub/quotes/" + quoteId + "?price=120000");
        // Cycling through stop and restart makes the screen load again. A count of 3 rather than 5
        // shows the two old entries were not added twice.
        controller.pause().stop().restart().start().resume();
        StandIn.waitFor(() -> fragment.getListAdapter().getCount() == 3);
        shadowOf(center.getMainLooper()).idle();
        assertEquals(recorded[0].getMessage(), text(list, 0, R.id.text_message));
        // In a fresh fetch the newest entry is first, yet the list shows it at position 2. So new
        // entries are appended after the existing ones, not inserted at the top.
        assertEquals(ServiceFactory.getAccountService().getUserNotifications(1, 10)[0].getMessage(), text(list, 2, R.id.text_message));

        // Row 1 is recorded[1], the entry that names the prescription created above.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(PrescriptionDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(prescription.getId(), intent.getStringExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_ID));

        // A recreated screen keeps one list, which loads the older entries at its end
        for (int i = 1; i <= 9; i++) {
            // Nine more price changes bring the server to 12 notifications, more than the 10 the
            // recreated list first shows.
            StandIn.stub("POST", "/stub/quotes/" + quoteId + "?price=" + (120000 + i));
        }
        controller.recreate();
        // After recreate the fragment manager must hold one fragment. A second one would mean the
        // activity added a fresh list on top of the restored one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        ListNotificationFragment restored = (ListNotificationFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        StandIn.waitFor(() -> restored.getListAdapter().getCount() == 10);
        restored.getListView().setSelection(9);
        shadowOf(center.getMainLooper()).idle();
        // Selecting the last row and then reporting SCROLL_STATE_IDLE triggers the next page,
        // which brings the count from 10 to all 12.
        restored.onScrollStateChanged(restored.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StandIn.waitFor(() -> restored.getListAdapter().getCount() == 12);
    }

    /**
     * The position is a child index of the ListView, so it only matches the adapter position while
     * the first row is at the top and laid out.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
