/*
 * Runs PrescriptionService with no screen. createPrescription is fed JPEGs written by image(), and
 * uploadedSize() reads the stored size back from the server. The tests cover update and delete,
 * the paged list and its page cache in default SharedPreferences under CACHE_KEY, and the state
 * changes of quoting and buying together with the notifications they add. setUp runs before each
 * test, creating the DCIM directory and fetching the service; every test but the non-image one
 * signs in its own mobile first.
 */
package com.galrilix.galrilix.restservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.restservices.exception.ServiceErrorCode;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.Notification;
import com.galrilix.galrilix.restservices.model.Prescription;
import com.galrilix.galrilix.restservices.service.PrescriptionService;
import com.galrilix.galrilix.restservices.service.ServiceFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Prescription calls with no screen: upload scaling and rotation, update, delete, the
 * page cache, quoting and buying.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionServiceTest {
    /**
     * Key of the string set that holds one JSON string per cached list page; cache() reads it.
     */
    private static final String CACHE_KEY = "com.galrilix.galrilix.fragments.LIST_PRESCRIPTION_KEY";

    /**
     * Gives each test fresh files and removes them afterwards.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private PrescriptionService mService;

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Before
    public void setUp() {
        // Where a resized image must not be left
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        mService = ServiceFactory.getPrescriptionService();
    }

    @Test
    public void largeImagesAreScaledDownAndExifRotationApplied() throws Exception {
        StandIn.signIn("84915200001");
        Prescription wide = mService.createPrescription(image(2600, 1000, ExifInterface.ORIENTATION_NORMAL));
        // The longer side is brought down to 1280 and the other kept in proportion: 1000 × 1280 /
        // 2600 = 492.3, stored as 492.
        assertEquals("1280x492", uploadedSize(wide));

        Prescription rotated = mService.createPrescription(image(2000, 1000, ExifInterface.ORIENTATION_ROTATE_90));
        // Scaled to 1280x640, then turned by the EXIF 90° tag into 640x1280.
        assertEquals("640x1280", uploadedSize(rotated));

        Prescription small = mService.createPrescription(image(800, 600, ExifInterface.ORIENTATION_ROTATE_90));
        // Under the 1280 limit, the image is uploaded at its own 800x600 even with a rotation tag.
        assertEquals("800x600", uploadedSize(small));
        assertEquals("new", small.getState());
        assertEquals("84915200001", small.getPatient().getMobile());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "prescription_resize.jpg").exists());
        assertFalse(new File(GalriLixApplication.getAppContext().getCacheDir(), "prescription_resize.jpg").exists());
    }

    /**
     * An empty temporary file is no image; the call fails with UNKNOWN_ERROR without any sign-in
     * or upload.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileThatIsNoImageIsRefusedBeforeUpload() throws Exception {
        try {
            mService.createPrescription(mFolder.newFile().getPath());
            fail();
        } catch (ServiceException e) {
            assertEquals(ServiceErrorCode.UNKNOWN_ERROR, e.getErrorCode());
        }
    }

    @Test
    public void updateImageThenDelete() throws Exception {
        StandIn.signIn("84915200002");
        Prescription p = mService.createPrescription(image(400, 300, ExifInterface.ORIENTATION_NORMAL));

        // The new 300x400 image replaces the old one under the same prescription id.
        Prescription updated = mService.updatePrescription(p.getId(), image(300, 400, ExifInterface.ORIENTATION_NORMAL));
        assertEquals("300x400", uploadedSize(updated));
        assertEquals(p.getId(), mService.getPrescriptionImage(p.getId()).getId());

        assertEquals(p.getId(), mService.deletePrescription(p.getId()).getId());
        try {
            // After deletion, fetching the prescription gives Not Found.
            mService.getPrescriptionById(p.getId());
            fail();
        } catch (ServiceException e) {
            assertEquals("Not Found", e.getMessage());
        }
    }

    @Test
    public void listIsNewestFirstAndPagesAreCached() throws Exception {
        StandIn.signIn("84915200003");
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            // Created oldest to newest, so ids[2] is the newest.
            ids[i] = mService.createPrescription(image(200, 200, ExifInterface.ORIENTATION_NORMAL)).getId();
        }

        // Page 1 of size 2 is newest first, and caching it stores one entry that holds the newest
        // id.
        Prescription[] page1 = mService.getListPrescription(1, 2);
        assertEquals(ids[2], page1[0].getId());
        assertEquals(ids[1], page1[1].getId());
        assertEquals(1, cache().size());
        assertTrue(cache().iterator().next().contains("\"id\":\"" + ids[2] + "\""));

        // This set is read before page 2 loads, and the test expects it to still have one entry
        // afterwards.
        Set<String> stored = cache();
        // Page 2 holds only the remaining, oldest prescription, and the cache now has one entry
        // per page.
        Prescription[] page2 = mService.getListPrescription(2, 2);
        assertEquals(1, page2.length);
        assertEquals(ids[0], page2[0].getId());
        assertEquals(2, cache().size());
        assertEquals(1, stored.size());

        // Reloading page 1 replaces page 1 only; the pages read back in order
        mService.getListPrescription(1, 2);
        // The cached set has no order, so the strings are sorted before checking; the first then
        // holds the newest id and the second the oldest.
        List<String> pages = new ArrayList<>(cache());
        Collections.sort(pages);
        assertTrue(pages.get(0).contains("\"id\":\"" + ids[2] + "\""));
        assertTrue(pages.get(1).contains("\"id\":\"" + ids[0] + "\""));
    }

    @Test
    public void requestQuoteAndBuyingChangeThePrescriptionAndAddActivities() throws Exception {
        StandIn.signIn("84915200004");
        Prescription p = mService.createPrescription(image(200, 200, ExifInterface.ORIENTATION_NORMAL));

        // Requesting a quote moves the state to "quoting", with a status text about the quote.
        Prescription quoting = mService.requestQuote(p.getId());
        assertEquals("quoting", quoting.getState());
        assertTrue(quoting.getStatusText().contains("báo giá"));

        // Requesting to buy sets the flag to "1" and fills in a notice.
        Prescription buying = mService.requestBuying(p.getId());
        assertEquals("1", buying.getRequestBuying());
        assertTrue(buying.getStatusNotice().length() > 0);

        // Three notifications are expected; the first concerns this prescription's buying request.
        Notification[] activities = ServiceFactory.getAccountService().getUserNotifications(1, 10);
        assertEquals(3, activities.length);
        assertTrue(activities[0].getMessage().contains("mua thuốc"));
        assertEquals(p.getId(), activities[0].getPrescriptionId());
    }

    private String image(int width, int height, int orientation) throws Exception {
        File file = mFolder.newFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpeg", file);
        // The EXIF tag is written only for a rotation, so normal images carry no orientation
        // attribute.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file.getPath();
    }

    private static String uploadedSize(Prescription p) throws Exception {
        // Reads the server's record of the stored image, whose width and height are joined as
        // "WxH".
        JSONObject json = new JSONObject(StandIn.stub("GET", "/stub/prescriptions/" + p.getId()));
        return json.getInt("image_width") + "x" + json.getInt("image_height");
    }

    private static Set<String> cache() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext());
        // Returns null when nothing has been cached under the key.
        return prefs.getStringSet(CACHE_KEY, null);
    }
}
