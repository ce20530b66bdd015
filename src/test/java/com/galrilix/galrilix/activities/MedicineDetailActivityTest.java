/*
 * Checks the medicine detail screen against what the medicine service returns for the same id: the
 * instructions HTML, or the no-info text when the medicine has none, plus the image pager and its
 * dot indicator. The open helper starts the activity with the id extra and polls until the action
 * bar shows the expected name and the loading indicator is gone. Only then do the tests read the
 * WebView and the pager. Each test signs in with its own number before calling the service.
 */
package com.galrilix.galrilix.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.restservices.model.MedicineDetail;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.widgets.CirclePageIndicator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/**
 * A medicine's title, instructions or the no-info text, and its image pager with the dots.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicineDetailActivityTest {

    /**
     * Runs once, before any test in the class, so every service call and screen load has a server
     * to answer it.
     */
    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    private static MedicineDetailActivity open(String medicineId, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicineDetailActivity.class)
                .putExtra(MedicineDetailActivity.MEDICINE_ID_EXTRA, medicineId);
        MedicineDetailActivity activity = Robolectric.buildActivity(MedicineDetailActivity.class, intent).setup().get();
        // Both conditions must hold because the views are read straight after this returns.
        // Waiting on the title alone could let the test read the WebView or pager before loading
        // has finished.
        StandIn.waitFor(() -> title.equals(activity.getSupportActionBar().getTitle())
                && activity.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
        return activity;
    }

    private static String instructions(MedicineDetailActivity activity) {
        // Reads the string last handed to WebView.loadData, so the result is the raw HTML or text
        // the activity supplied, not rendered content.
        return shadowOf((WebView) activity.findViewById(R.id.medicine_instruction)).getLastLoadData().data;
    }

    @Test
    public void instructionsAndTwoImagesWithTheirDots() {
        StandIn.signIn("84907000031");
        // The expected name and HTML come from the same service the screen uses, so nothing about
        // medicine 1 is written into the test.
        MedicineDetail medicine = ServiceFactory.getMedicineService().getMedicineDetailById("1");
        MedicineDetailActivity activity = open("1", medicine.getName());
        assertEquals(medicine.getHtml(), instructions(activity));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.introduce_pager);
        assertEquals(2, pager.getAdapter().getCount());
        CirclePageIndicator dots = (CirclePageIndicator) activity.findViewById(R.id.titles);
        // Page index 1 is the second of the two pages, so the filled dot should be drawn over the
        // second ring.
        pager.setCurrentItem(1);
        Canvas canvas = new Canvas();
        dots.draw(canvas);
        // A ring per page, then the current page's dot over the second ring
        ShadowCanvas drawn = shadowOf(canvas);
        // Two pages give two rings, and the current-page dot adds one more circle, for 3 in all.
        assertEquals(3, drawn.getCirclePaintHistoryCount());
        assertEquals(drawn.getDrawnCircle(1).centerX, drawn.getDrawnCircle(2).centerX, 0.01f);
    }

    @Test
    public void noImagesHidesTheImageAreaAndNoHtmlShowsTheNoInfoText() {
        StandIn.signIn("84907000032");
        MedicineDetailActivity activity = open("4", ServiceFactory.getMedicineService().getMedicineDetailById("4").getName());
        // Medicine 4 has no HTML, so the WebView is loaded with the error_no_med_info string
        // instead.
        assertEquals(activity.getString(R.string.error_no_med_info), instructions(activity));
        // The medicine has no images, so the whole image container is hidden, not just left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.img_container).getVisibility());
    }
}
