/*
 * Checks session handling through AuthManager and AccountInfoManager against the StandIn server.
 * An expired access token is refreshed and the call sent again, while a refused refresh ends in a
 * ServiceException. Logout removes the device, clears the stored session and deauthenticates the
 * Layer client, and the current user can be read back after its static cache is cleared. prefs()
 * reads the default SharedPreferences in which the session values are checked.
 */
package com.galrilix.galrilix.restservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.layer.apis.AuthenticationProvider;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.security.AccountInfoManager;
import com.galrilix.galrilix.security.AuthManager;
import com.galrilix.galrilix.services.RegistrationIntentService;
import com.layer.sdk.LayerClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The session against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Test
    public void expiredTokenIsRefreshedAndRequestRetried() {
        User user = StandIn.signIn("84915000001");
        String oldToken = AuthManager.getInstance().getAuthInfo().getAccessToken();
        // Marks this user's access token as expired on the server, so the next call first gets the
        // expiry error.
        StandIn.stub("POST", "/stub/tokens/expire?user_id=" + user.getId());

        // The first answer is the expiry error; the call refreshes the token and is sent again
        assertEquals(user.getId(), ServiceFactory.getAccountService().getCurrentUserInfo().getId());

        String newToken = AuthManager.getInstance().getAuthInfo().getAccessToken();
        assertNotEquals(oldToken, newToken);
        // The refreshed token is written to preferences as well as held in memory.
        assertEquals(newToken, prefs().getString("accessToken", null));
    }

    @Test
    public void refusedRefreshEndsInServiceException() {
        User user = StandIn.signIn("84915000002");
        StandIn.stub("POST", "/stub/tokens/expire?user_id=" + user.getId());
        // The access token is kept but the refresh token is replaced by one the server does not
        // know, so the refresh is refused and the call ends in Unauthorized.
        AuthManager.getInstance().setAuthInfo(AuthManager.getInstance().getAuthInfo().getAccessToken(), "unknown");
        try {
            ServiceFactory.getAccountService().getCurrentUserInfo();
            fail();
        } catch (ServiceException e) {
            assertEquals("Unauthorized", e.getMessage());
        }
    }

    @Test
    public void logoutDeletesDeviceAndClearsStoredSession() {
        User user = StandIn.signIn("84915000003");
        ServiceFactory.getAccountService().createDeviceWithUser("gcm:token/1");
        // The same device token is registered on the server and also stored locally under
        // GCM_TOKEN before logout.
        prefs().edit().putString(RegistrationIntentService.GCM_TOKEN, "gcm:token/1").commit();
        assertEquals(1, countDevices(user));

        final AtomicBoolean done = new AtomicBoolean();
        // Only onDeauthenticated marks completion; the other two callbacks do nothing, so the wait
        // below ends only on deauthentication.
        AuthManager.getInstance().logOut(new AuthenticationProvider.Callback() {
            @Override
            public void onSuccess(AuthenticationProvider provider, String userId) {
            }

            @Override
            public void onError(AuthenticationProvider provider, String error) {
            }

            @Override
            public void onDeauthenticated(AuthenticationProvider provider, LayerClient layerClient) {
                done.set(true);
            }
        });
        StandIn.waitFor(done::get);

        // After logout the server lists no device for the user, and the stored token and id are
        // gone.
        assertEquals(0, countDevices(user));
        assertNull(prefs().getString("accessToken", null));
        assertNull(prefs().getString(AccountInfoManager.ID, null));
        assertFalse(GalriLixApplication.getLayerClient().isAuthenticated());
    }

    @Test
    public void currentUserIsKeptAndReloaded() {
        User user = StandIn.signIn("84915000004");
        // As after a restart: the cached user is gone, the stored one is read back
        ReflectionHelpers.setStaticField(AccountInfoManager.class, "mCurrentUser", null);
        assertEquals(user.getId(), AccountInfoManager.getCurrentAccountId());
        assertEquals("84915000004", AccountInfoManager.getCurrentUser().getMobile());
        assertEquals(AccountInfoManager.UserType.PATIENT, AccountInfoManager.getCurrentUser().getType());

        // Email is null and only the name changes; reloginByEmail then returns the new name and
        // writes it to the NAME preference.
        ServiceFactory.getAccountService().updatePatientInfo(null, "Lê Thị Hoa");
        User relogged = ServiceFactory.getAccountService().reloginByEmail();
        assertEquals("Lê Thị Hoa", relogged.getName());
        assertEquals("Lê Thị Hoa", prefs().getString(AccountInfoManager.NAME, null));
    }

    private static int countDevices(User user) {
        // Counts occurrences of "device_token" in the answer: split yields one more piece than
        // there are occurrences, so one device gives two pieces and a count of 1.
        return StandIn.stub("GET", "/stub/devices?user_id=" + user.getId()).split("device_token").length - 1;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext());
    }
}
