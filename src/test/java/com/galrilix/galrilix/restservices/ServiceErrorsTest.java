package com.galrilix.galrilix.restservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.restservices.exception.ServiceErrorCode;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.method.accountmethod.GetAccessTokenMethod;
import com.galrilix.galrilix.restservices.model.Prescription;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.github.kevinsawicki.http.HttpRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The error paths every call rests on: no connection (999) and server errors, in both the
 * blocking and the listener form, and the timeouts that end a stalled request.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceErrorsTest {

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Test
    public void noConnectionGivesCode999() {
        StandIn.signIn("84915300001");
        ConnectivityManager cm = (ConnectivityManager) GalriLixApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        try {
            ServiceFactory.getAccountService().getCurrentUserInfo();
            fail();
        } catch (ServiceException e) {
            assertEquals(ServiceErrorCode.NO_CONNECTION_ERROR, e.getErrorCode());
        }
        assertEquals(ServiceErrorCode.NO_CONNECTION_ERROR, errorOf("1").getErrorCode());
    }

    /**
     * A form body connects while the request is built, and a timeout set on a connected request
     * no longer applies, so the timeouts must already be there: else a stalled server hangs sign-in.
     */
    @Test
    public void aRequestWithABodyHasItsTimeoutsBeforeItConnects() {
        HttpRequest request = new GetAccessTokenMethod("84915300003", "000000").buildRequest();
        assertEquals(120 * 1000, request.getConnection().getReadTimeout());
        assertEquals(120 * 1000, request.getConnection().getConnectTimeout());
        request.disconnect();
    }

    @Test
    public void serverErrorsReachTheListener() {
        StandIn.signIn("84915300002");
        ServiceException e = errorOf("99999");
        assertEquals("Not Found", e.getMessage());
        assertEquals(404, e.getErrorCode());

        try {
            ServiceFactory.getAccountService().registerUser("not-a-phone");
            fail();
        } catch (ServiceException blocking) {
            assertEquals("Bad Request", blocking.getMessage());
            assertEquals(400, blocking.getErrorCode());
        }
    }

    /** The error that the listener form of getPrescriptionById reports. */
    private static ServiceException errorOf(String id) {
        final AtomicReference<ServiceException> error = new AtomicReference<>();
        ServiceFactory.getPrescriptionService().getPrescriptionById(id, new RestListener<Prescription>() {
            @Override
            public void onResponse(Prescription result) {
                fail();
            }

            @Override
            public void onError(ServiceException exception) {
                // On the main thread, where screens show it
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                error.set(exception);
            }
        });
        StandIn.waitFor(() -> error.get() != null);
        return error.get();
    }
}
