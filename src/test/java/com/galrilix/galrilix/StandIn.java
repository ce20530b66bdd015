package com.galrilix.galrilix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrilix.galrilix.restservices.model.Token;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.restservices.service.AccountService;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.security.AuthManager;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Shared test support: the stand-in server, a signed-in patient, stand-in-only calls and waiting
 * for background work. Call {@link #server()} from a @BeforeClass method, before the Application
 * reads the server URL.
 */
public final class StandIn {

    /** One server per Robolectric sandbox: static fields live in the sandbox's class loader. */
    private static StandInServer sServer;

    private StandIn() {
    }

    /**
     * Starts the stand-in server once (any free port) and points the app at it.
     */
    public static synchronized StandInServer server() {
        if (sServer == null) {
            sServer = StandInServer.start(0, 3600);
        }
        System.setProperty("galrilix.server.url", sServer.getUrl());
        return sServer;
    }

    /**
     * Signs a patient in through the app's own services, as the code screen does.
     *
     * @param mobile normalised phone number, e.g. "84901234567"
     * @return the logged in user, also kept as AccountInfoManager's current user
     */
    public static User signIn(String mobile) {
        server();
        AccountService service = ServiceFactory.getAccountService();
        service.registerUser(mobile);
        Token token = service.getAccessToken(mobile, sServer.getCode(mobile));
        AuthManager.getInstance().setAuthInfo(token.getAccessToken(), token.getRefreshToken());
        return service.loginByEmail(token.getAccessToken());
    }

    /**
     * Calls a stand-in-only endpoint.
     *
     * @param method       HTTP method, e.g. "POST"
     * @param pathAndQuery e.g. "/stub/prescriptions/5/advisor?user_id=2" (values URL-encoded)
     * @return the response body
     */
    public static String stub(String method, String pathAndQuery) {
        HttpRequest request = new HttpRequest(server().getUrl() + pathAndQuery, method);
        String body = request.body();
        if (request.code() >= 400) {
            throw new AssertionError(method + " " + pathAndQuery + " -> " + request.code() + " " + body);
        }
        return body;
    }

    /**
     * Idles the main looper and sleeps a little until the condition holds; fails after 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("Condition not met within 10 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
