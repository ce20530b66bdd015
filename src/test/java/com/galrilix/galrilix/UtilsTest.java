/*
 * Unit tests for the static Utils helpers, run under Robolectric. They cover phone number
 * normalizing and formatting, email and password checks, random strings, relative date text and
 * the prescription image URL. StandIn.server() is started once for the class, and the URL test
 * compares against its base URL.
 */
package com.galrilix.galrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galrilix.galrilix.security.AuthManager;
import com.galrilix.galrilix.utils.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The Utils helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Test
    public void phoneNumbers() {
        // Three spellings of one number give the same digits. Surrounding spaces are trimmed and a
        // leading 0 becomes the 84 prefix, a leading + is dropped, and a bare number gets the
        // prefix added.
        assertEquals("84912345678", Utils.resolvePhoneNumber(" 0912345678 "));
        assertEquals("84912345678", Utils.resolvePhoneNumber("+84912345678"));
        assertEquals("84912345678", Utils.resolvePhoneNumber("912345678"));
        // Digits after a country code or a leading 0 are grouped into blocks, while a five-digit
        // input that fits no pattern comes back unchanged.
        assertEquals("+84 123 456 7890", Utils.formatPhoneNumber("841234567890"));
        assertEquals("+1 415 555 0100", Utils.formatPhoneNumber("14155550100"));
        assertEquals("091 234 5678", Utils.formatPhoneNumber("0912345678"));
        assertEquals("12345", Utils.formatPhoneNumber("12345"));
        assertTrue(Utils.isPhoneNumberValid("0912345678"));
        assertFalse(Utils.isPhoneNumberValid("abc"));
    }

    @Test
    public void emailPasswordAndRandomString() {
        assertTrue(Utils.isEmailValid("an@example.vn"));
        assertFalse(Utils.isEmailValid("an@"));
        assertTrue(Utils.isPasswordValid("abc123"));
        assertFalse(Utils.isPasswordValid("abc"));
        // The input is longer than the passing abc123 yet fails, since it holds a space and
        // accented letters.
        assertFalse(Utils.isPasswordValid("mật khẩu1"));
        assertTrue(Utils.getRandomString(12).matches("[a-zA-Z0-9]{12}"));
    }

    @Test
    public void timeResolver() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        // Noon on the current day stays today whatever hour the test runs at, so the text takes
        // the "Hôm nay " prefix.
        now.set(Calendar.HOUR_OF_DAY, 12);
        assertTrue(Utils.timeResolver(context, now.getTime()).startsWith("Hôm nay "));

        Calendar lastYear = Calendar.getInstance();
        // A date in an earlier year is written as two-digit month, two-digit day and four-digit
        // year, with no relative wording.
        lastYear.set(2020, Calendar.MARCH, 5);
        assertEquals("03/05/2020", Utils.timeResolver(context, lastYear.getTime()));
    }

    @Test
    public void prescriptionImageUrlCarriesTheToken() {
        // Only the first value, the access token abc, appears in the URL, as its access_token
        // query parameter.
        AuthManager.getInstance().setAuthInfo("abc", "def");
        assertEquals(StandIn.server().getUrl() + "/api/v1.0/prescription/image/7?access_token=abc",
                Utils.getPrescriptionImageUrl("7"));
    }
}
