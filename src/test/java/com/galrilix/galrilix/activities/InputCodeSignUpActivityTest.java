/*
 * Robolectric tests for InputCodeSignUpActivity, which takes the code made for a mobile number and
 * signs the user in with it. start registers the number with the account service, so
 * StandIn.server() holds a code for it, and opens the screen with the number in
 * PHONE_NUMBER_EXTRA. submit types a code and presses the sign-up button. The tests cover a right
 * code with and without an earlier session, empty and wrong codes, the limit on resends and its
 * countdown, and the terms and privacy links, which span finds by their visible text.
 */
package com.galrilix.galrilix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.R;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.security.AuthManager;
import com.galrilix.galrilix.services.RegistrationIntentService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Sign-in with the code the stand-in server made for the number.
 */
@RunWith(RobolectricTestRunner.class)
public class InputCodeSignUpActivityTest {

    /**
     * Holds the activity opened by the latest start, which submit and the assertions act on.
     */
    private InputCodeSignUpActivity mActivity;

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Before
    public void setUp() {
        // AuthManager is a static singleton that caches its tokens across tests
        AuthManager.getInstance().setAuthInfo(null, null);
    }

    private InputCodeSignUpActivity start(String mobile) {
        // Registering first lets StandIn.server().getCode return the code for this number.
        ServiceFactory.getAccountService().registerUser(mobile);
        Intent intent = new Intent(GalriLixApplication.getAppContext(), InputCodeSignUpActivity.class)
                .putExtra(InputCodeSignUpActivity.PHONE_NUMBER_EXTRA, mobile);
        mActivity = Robolectric.buildActivity(InputCodeSignUpActivity.class, intent).setup().get();
        return mActivity;
    }

    private void submit(String code) {
        ((EditText) mActivity.findViewById(R.id.code_text)).setText(code);
        mActivity.findViewById(R.id.email_sign_up_button).performClick();
    }

    private static ClickableSpan span(TextView view, String label) {
        // A TextView can hold several links, so this walks every ClickableSpan and compares the
        // text it covers with the label. If none matches, it fails and shows the whole text.
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(label)) {
                return span;
            }
        }
        throw new AssertionError("No link " + label + " in " + text);
    }

    @Test
    public void rightCodeLogsOldSessionOutStoresTokensAndOpensHome() {
        String mobile = "84904000001";
        // An old session: its tokens and a preference that logging out clears
        StandIn.signIn("84904000002");
        String oldToken = AuthManager.getInstance().getAuthInfo().getAccessToken();
        // commit() writes synchronously, so the old token is stored before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext()).edit()
                .putString(RegistrationIntentService.GCM_TOKEN, "old-device").commit();

        start(mobile);
        submit(StandIn.server().getCode(mobile));

        // Sign-in completes asynchronously, so the test waits until an activity start has been
        // recorded.
        StandIn.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mActivity.isFinishing());

        // Logging the old session out removed the stored GCM token.
        assertNull(PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext())
                .getString(RegistrationIntentService.GCM_TOKEN, null));
        String token = AuthManager.getInstance().getAuthInfo().getAccessToken();
        // The new access token differs from the old session's and is the one saved under the
        // accessToken preference.
        assertNotEquals(oldToken, token);
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext())
                .getString("accessToken", null));
        // The stored token is the new user's
        assertEquals(mobile, ServiceFactory.getAccountService().getCurrentUserInfo().getMobile());
        // Signing in also authenticates the client that getLayerClient returns.
        assertTrue(GalriLixApplication.getLayerClient().isAuthenticated());
    }

    @Test
    public void rightCodeWithoutOldSessionOpensHome() {
        String mobile = "84904000006";
        start(mobile);
        submit(StandIn.server().getCode(mobile));

        StandIn.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        // Here there is no earlier session, and the signed-in user is still the one who entered
        // the code.
        assertEquals(mobile, ServiceFactory.getAccountService().getCurrentUserInfo().getMobile());
        assertTrue(GalriLixApplication.getLayerClient().isAuthenticated());
    }

    @Test
    public void emptyOrWrongCodeKeepsTheScreen() {
        String mobile = "84904000003";
        start(mobile);
        // The hint shows the number in bold, with the character before it
        TextView hint = (TextView) mActivity.findViewById(R.id.login_hint_text);
        Spanned text = (Spanned) hint.getText();
        // The first StyleSpan in the hint must be bold, and it must cover the number with a + in
        // front of it.
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("+" + mobile, text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());

        EditText codeView = (EditText) mActivity.findViewById(R.id.code_text);
        submit("");
        assertEquals(mActivity.getString(R.string.error_field_required), String.valueOf(codeView.getError()));

        String code = StandIn.server().getCode(mobile);
        // The wrong code differs from the real one only in its first character: a 0 becomes 1 and
        // anything else becomes 0, so 1234 is sent as 0234 and 0987 as 1987.
        submit("0".equals(code.substring(0, 1)) ? "1" + code.substring(1) : "0" + code.substring(1));
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertNull(AuthManager.getInstance().getAuthInfo().getAccessToken());
        // After a failed code no activity starts, no token is stored, and the last dialog shown is
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resendThreeTimesThenCountdown() {
        String mobile = "84904000004";
        start(mobile);
        TextView resend = (TextView) mActivity.findViewById(R.id.resend_code_text);
        String label = mActivity.getString(R.string.txt_resend_code);

        // The resend link is tapped four times. Each tap shows a confirm dialog naming the number;
        // the first three send a code and toast msg_code_resent, and the fourth sends none.
        for (int i = 0; i < 4; i++) {
            span(resend, label).onClick(resend);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Idling the main looper lets the dialog finish showing before its message view is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mActivity.getString(R.string.msg_code_will_be_sent_to, mobile),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (i < 3) {
                StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
                assertEquals(mActivity.getString(R.string.msg_code_resent), ShadowToast.getTextOfLatestToast());
                // Clearing the toast means the next wait only sees a new one, and lets the check
                // after the loop prove the fourth tap made none.
                ShadowToast.reset();
            }
        }

        // The fourth asks for no code: the link becomes a 30 s countdown
        shadowOf(Looper.getMainLooper()).idle();
        // After one idle the text reads 29, and while the countdown runs the text holds no
        // ClickableSpan.
        assertEquals(mActivity.getString(R.string.txt_resend_code_countdown, 29), resend.getText().toString());
        CharSequence countdown = resend.getText();
        assertFalse(countdown instanceof Spanned
                && ((Spanned) countdown).getSpans(0, countdown.length(), ClickableSpan.class).length > 0);
        assertNull(ShadowToast.getLatestToast());
        // Advancing 30 seconds runs the countdown out. The label returns and span finds it
        // clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(label, resend.getText().toString());
        span(resend, label);
    }

    @Test
    public void termsAndPrivacyLinksOpenTheBrowser() {
        start("84904000005");
        TextView terms = (TextView) mActivity.findViewById(R.id.terms_of_use);

        span(terms, mActivity.getString(R.string.terms_of_use)).onClick(terms);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        // Each link opens its page in the browser through an ACTION_VIEW intent with a fixed
        // address.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.drugstore-app.example/terms-of-use/", intent.getDataString());

        span(terms, mActivity.getString(R.string.privacy_policy)).onClick(terms);
        intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.drugstore-app.example/privacy-policy/", intent.getDataString());
    }
}
