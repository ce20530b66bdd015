/*
 * Robolectric tests for HomeActivity and the ListPrescriptionFragment it hosts, run against
 * StandIn.server(). Each test signs a patient in with StandIn.signIn and creates prescriptions
 * through PrescriptionService. It then opens Home with openHome, and waitForRows waits until the
 * list shows the expected count with both loading indicators off. The helpers drive the list as a
 * user would: scrollToEnd asks for the next page, pullToRefresh runs a swipe refresh, and tap
 * opens a row and returns the id of the prescription carried in the started intent. The image
 * files come from photo, which writes them into a per-test folder so their sizes can be checked
 * later.
 */
package com.galrilix.galrilix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.fragments.ListPrescriptionFragment;
import com.galrilix.galrilix.restservices.model.Prescription;
import com.galrilix.galrilix.restservices.service.PrescriptionService;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.services.RegistrationIntentService;
import com.galrilix.galrilix.utils.Utils;
import com.galrilix.galrilix.widgets.FitXCropYImageView;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/**
 * Home lists the patient's prescriptions a page at a time, refreshes, opens one, and adds
 * one from a picked image.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Gives each test its own folder, removed after the test, for the files that photo writes.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Creates prescriptions directly rather than through the UI; every test signs a patient in
     * before using it.
     */
    private final PrescriptionService mService = ServiceFactory.getPrescriptionService();
    private HomeActivity mHome;
    private ListPrescriptionFragment mFragment;

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    /** A photo of the given size, as the patient's camera would leave it. */
    private File photo(int width, int height) throws IOException {
        File file = mFolder.newFile();
        // Writes a blank RGB image as PNG, since only its width and height matter to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private void openHome(final int rows) {
        // setup() brings the activity up to resumed, so the fragment in fragment_container can be
        // looked up right away.
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mFragment = (ListPrescriptionFragment) mHome.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitForRows(rows);
    }

    /** Waits until a load has ended with the given number of rows. */
    private void waitForRows(final int rows) {
        final View root = mFragment.getView();
        // All three checks must hold together. A matching count alone, for example 0 before any
        // load has ended, could pass while a spinner still runs, and the next step would race the
        // load.
        StandIn.waitFor(() -> mFragment.getListAdapter().getCount() == rows
                && root.findViewById(R.id.loading_indicator).getVisibility() == View.GONE
                && !((SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    /** Drags the list down from its top, as a patient pulls to refresh. */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mFragment.getView().findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout only starts a refresh when its list cannot scroll further up. So the
        // list is moved to the first row, and the looper is drained to lay it out, before the
        // gesture.
        mFragment.getListView().setSelection(0);
        shadowOf(mHome.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A down at y 10, moves in 50-pixel steps from 60 to 1000, then an up at 1000 make one
        // long downward drag.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(swipe.isRefreshing());
        // The layout calls its listener when the spinner's view animation ends, and Robolectric
        // does not run view animations
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so access is opened before the listener is read and its onRefresh
        // called directly; this is what starts the reload the caller waits for.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The prescription that a tap on the row opens. */
    private String tap(int position) {
        ListView list = mFragment.getListView();
        // ListView only keeps child views for visible rows, so the row is first scrolled into
        // view. Its child index is then its position minus the first visible position.
        list.setSelection(position);
        StandIn.waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
        // The click must have started PrescriptionDetailActivity, and the Prescription parcelable
        // in its extra shows which row was opened.
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        assertEquals(PrescriptionDetailActivity.class.getName(), intent.getComponent().getClassName());
        return ((Prescription) intent.getParcelableExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION)).getId();
    }

    private void scrollToEnd() {
        ListView list = mFragment.getListView();
        // The list jumps to the last row, and the looper is drained to lay it out. The fragment's
        // scroll listener is then called directly with SCROLL_STATE_IDLE, which the test relies on
        // to trigger the next page or the no-more toast.
        list.setSelection(list.getCount() - 1);
        shadowOf(list.getContext().getMainLooper()).idle();
        mFragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void listsNewestFirstWithTimeAndImageAndOpensTheTappedOne() throws Exception {
        StandIn.signIn("84905000001");
        // The first prescription is created before the second, so with newest first the second is
        // row 0 and the first is row 1.
        Prescription first = mService.createPrescription(photo(300, 400).getPath());
        Prescription second = mService.createPrescription(photo(400, 300).getPath());

        openHome(2);
        // Opening Home also starts RegistrationIntentService.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(mHome).getNextStartedService().getComponent().getClassName());

        TextView time = (TextView) mFragment.getListView().getChildAt(0).findViewById(R.id.text_time);
        // The row's time text must match Utils.timeResolver applied to the prescription's
        // updatedAt value.
        assertEquals(Utils.timeResolver(mHome, second.getUpdatedAt()), time.getText().toString());
        ImageView image = (ImageView) mFragment.getListView().getChildAt(1).findViewById(R.id.img_receipt);
        // The row image loads asynchronously, so a drawable appearing shows that it arrived.
        StandIn.waitFor(() -> image.getDrawable() != null);

        assertEquals(second.getId(), tap(0));
        assertEquals(first.getId(), tap(1));
    }

    @Test
    public void loadsTheNextPageAtTheEndThenSaysNoMoreAndRefreshes() throws Exception {
        StandIn.signIn("84905000002");
        String path = photo(200, 200).getPath();
        // There are eleven prescriptions and a first page of ten rows. The first end scroll
        // fetches the remaining one, and the second finds none and shows the no-more toast.
        for (int i = 0; i < 11; i++) {
            mService.createPrescription(path);
        }
        openHome(10);

        scrollToEnd();
        waitForRows(11);
        scrollToEnd();
        assertEquals(mHome.getString(R.string.txt_no_more_item_wrn), ShadowToast.getTextOfLatestToast());

        // This one is created while the list holds 11 rows. The refresh reloads from the first
        // page, so the list drops back to 10 rows with it on top.
        Prescription newest = mService.createPrescription(path);
        pullToRefresh();
        waitForRows(10);
        assertEquals(newest.getId(), tap(0));
    }

    @Test
    public void addActionUploadsThePickedImageAndReloads() throws Exception {
        StandIn.signIn("84905000003");
        openHome(0);

        ShadowActivity home = shadowOf(mHome);
        // The pick action starts a chooser for a result, and the GET_CONTENT request for images
        // sits in the chooser's EXTRA_INTENT extra.
        home.clickMenuItem(R.id.menu_pick_photo);
        Intent chooser = home.getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A gallery hands back a content URI
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(mHome.getContentResolver()).registerInputStream(picked, new FileInputStream(photo(640, 480)));
        // The result is delivered for the chooser intent, as if the gallery had returned the
        // registered URI. The upload then leads to a reload showing one row.
        home.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        waitForRows(1);
        // The toast tells the patient that the prescription is being processed.
        assertEquals(mHome.getString(R.string.msg_processing_prescription), ShadowToast.getTextOfLatestToast());
        String id = tap(0);
        // The record read through StandIn.stub has width 640, matching the picked 640 by 480
        // image, so the uploaded bytes came from the registered stream.
        assertTrue(StandIn.stub("GET", "/stub/prescriptions/" + id).contains("\"image_width\":640"));

        // The notification menu item opens NotificationCenterActivity.
        home.clickMenuItem(R.id.menu_notification);
        assertEquals(NotificationCenterActivity.class.getName(), home.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowImageShorterThanTwiceTheMarginIsCroppedFromItsTop() {
        // The view is measured at 100 by 50 and given a 100 by 60 bitmap. The drawable it keeps is
        // 50 pixels high, the view's own height.
        FitXCropYImageView view = new FitXCropYImageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.setImageBitmap(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        assertEquals(50, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void aPickedFileThatIsNoImageShowsTheError() throws Exception {
        StandIn.signIn("84905000004");
        openHome(0);
        // The file is empty text, so its URI reaches the pick handler with no image behind it.
        File notImage = mFolder.newFile("note.txt");

        shadowOf(mHome).clickMenuItem(R.id.menu_pick_photo);
        shadowOf(mHome).receiveResult(shadowOf(mHome).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
        // The error toast is waited for. After it, the last dialog shown must be closed and the
        // list must still be empty.
        StandIn.waitFor(() -> mHome.getString(R.string.error_happens).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, mFragment.getListAdapter().getCount());
    }
}
