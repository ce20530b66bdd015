/*
 * Checks where the launch screen goes in each case. Without a stored session it goes to the intro
 * on first launch, then to sign-up. With a session it goes home, either right away or only after
 * the chat client's sync when there is chat history. A missing network gives a dialog, and any
 * other error gives a toast. setUp clears the static session and history flag, because both
 * outlive a single test. launchToHome records, through an early sync listener, whether the splash
 * was already finishing when the sync completed.
 */
package com.galrilix.galrilix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.galrilix.galrilix.Configs;
import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.R;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.layer.apis.CustomAuthenticationProvider;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.security.AuthManager;
import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerSyncListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Where the launch screen goes, with and without a stored token.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Before
    public void setUp() {
        // Static across tests: no stored session, no chat history
        AuthManager.getInstance().setAuthInfo(null, null);
        CustomAuthenticationProvider.setHasHistory(false);
    }

    private static String nextScreen(SplashActivity splash) {
        // Waits with peek, then takes the intent, so the queue is empty again for any later check.
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutTokenIntroOnFirstLaunchThenSignUp() {
        assertEquals(IntroActivity.class.getName(), nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        // The first launch records that the intro was seen, so a second launch in the same test
        // goes straight to sign-up.
        assertEquals(SignUpActivity.class.getName(), nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    @Test
    public void withTokenAndNoHistoryHomeOpensOnAuthentication() {
        StandIn.signIn("84906000001");
        // Without chat history the chat client's authentication alone opens home, before the sync
        // completes.
        assertTrue(launchToHome());
        assertFalse(CustomAuthenticationProvider.hasHistory());
    }

    @Test
    public void withTokenAndHistoryHomeWaitsForTheSync() {
        User user = StandIn.signIn("84906000002");
        // Creating a conversation that includes the user gives the chat client history to sync.
        StandIn.stub("POST", "/apps/" + Configs.getLayerId() + "/conversations?participants=" + user.getId() + ",2,prescription_61");
        // With history, home waits for the sync, so the splash was not yet finishing when sync
        // completed.
        assertFalse(launchToHome());
        assertTrue(CustomAuthenticationProvider.hasHistory());
    }

    /**
     * Launches with the stored token until home opens, once, with an authenticated chat client.
     *
     * @return whether home had opened before the chat client's sync completed
     */
    private boolean launchToHome() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        final SplashActivity splash = controller.get();
        // Slot 0 records that the sync completed. Slot 1 records whether the splash was already
        // finishing at that moment.
        final boolean[] homeBeforeSync = new boolean[2];
        // Registered first, so it runs before the splash's own sync listener
        GalriLixApplication.getLayerClient().registerSyncListener(new LayerSyncListener() {
            @Override
            public void onSyncComplete(LayerClient client) {
                homeBeforeSync[0] = true;
                homeBeforeSync[1] = splash.isFinishing();
            }

            @Override
            public void onSyncError(LayerClient client, LayerException exception) {
                // Rethrowing makes a sync error fail the test instead of leaving it waiting.
                throw exception;
            }
        });
        // Setup runs only after the listener is registered, so the listener sees the sync however
        // quickly it comes.
        controller.setup();

        assertEquals(HomeActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
        assertTrue(GalriLixApplication.getLayerClient().isAuthenticated());
        StandIn.waitFor(() -> homeBeforeSync[0]);
        // A null here shows home was started once, with no second start after the sync.
        assertNull(shadowOf(splash).getNextStartedActivity());
        return homeBeforeSync[1];
    }

    @Test
    public void noNetworkShowsTheNoConnectionDialog() {
        StandIn.signIn("84906000003");
        ConnectivityManager cm = (ConnectivityManager) GalriLixApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the splash.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.error_no_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog cannot be dismissed by back or an outside touch, so its button is the only
        // way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(splash.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Confirming closes the app without starting another screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void otherErrorShowsTheToastAndStays() {
        // A token the server does not know makes the launch fail with an error that is not about
        // the network.
        AuthManager.getInstance().setAuthInfo("unknown-token", "unknown-token");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(splash.getString(R.string.error_happens), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // After this error the chat client is not connected, and the splash stays open.
        assertFalse(GalriLixApplication.getLayerClient().isConnected());
    }
}
