/*
 * Checks phone sign-up: a valid local number is sent to the server in normalised form and opens
 * the code screen, while empty or invalid input only sets field errors. A fresh activity and its
 * phone field and button are built before each test. The server's record of the issued code
 * confirms which number reached it.
 */
package com.galrilix.galrilix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Phone sign-up against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /**
     * These are reassigned in setUp for every test, so no view state carries over between tests.
     */
    private SignUpActivity mActivity;
    private EditText mPhone;
    private View mButton;

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        mPhone = (EditText) mActivity.findViewById(R.id.phone_number_text);
        mButton = mActivity.findViewById(R.id.email_sign_up_button);
    }

    @Test
    public void validNumberIsNormalisedAndOpensCodeScreen() {
        mPhone.setText("0903000001");
        mButton.performClick();
        // The progress view shows as soon as the button is clicked, before the server has
        // answered.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.signup_progress).getVisibility());

        // The next screen starts only after the server answers, so the test polls with peek, which
        // leaves the intent queued for the read below.
        StandIn.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(InputCodeSignUpActivity.class.getName(), next.getComponent().getClassName());
        // The leading 0 of the local number is replaced with 84: "0903000001" becomes
        // "84903000001".
        assertEquals("84903000001", next.getStringExtra(InputCodeSignUpActivity.PHONE_NUMBER_EXTRA));
        // The progress view is hidden again once the code screen has been started.
        assertEquals(View.GONE, mActivity.findViewById(R.id.signup_progress).getVisibility());
        // The server made a code for the normalised number
        assertNotNull(StandIn.server().getCode("84903000001"));
    }

    @Test
    public void emptyAndInvalidNumbersShowErrors() {
        mButton.performClick();
        // An empty field fails with the required-field error before any request is made.
        assertEquals(mActivity.getString(R.string.error_field_required), String.valueOf(mPhone.getError()));

        // Enter submits too
        mPhone.setText("abc");
        // IME_NULL is the action passed for the Enter key, so this submits the same way as the
        // button.
        mPhone.onEditorAction(EditorInfo.IME_NULL);
        assertEquals(mActivity.getString(R.string.error_invalid_phone_number), String.valueOf(mPhone.getError()));

        assertEquals(View.GONE, mActivity.findViewById(R.id.signup_progress).getVisibility());
        // Neither error starts a screen, so no intent is queued.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
