/*
 * Exercises AccountService with no screen against the StandIn server: sign-up, access tokens,
 * password change, patient info update, current-user read and lookup by ids. The WsseUserInfo
 * subclass sends a request whose only authentication comes from BaseRestMethod.addHeader with an
 * email and password. The server must accept the current password and refuse the old one.
 * assertFailsWithMessage runs a call and checks the message of the ServiceException it throws.
 */
package com.galrilix.galrilix.restservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.restservices.model.Token;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.restservices.service.AccountService;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.security.AccountInfoManager;
import com.galrilix.galrilix.security.AuthManager;
import com.github.kevinsawicki.http.HttpRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Account calls with no screen: sign up, password, WSSE header, patient info, users.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Test
    public void signUpChangePasswordAndWsseHeader() {
        AccountService service = ServiceFactory.getAccountService();
        User user = service.signUp("hoa.le@example.vn", "matkhau1", "Lê Thị Hoa");
        assertEquals("Lê Thị Hoa", user.getName());

        Token token = service.getAccessToken("hoa.le@example.vn", "matkhau1");
        // The tokens are stored so that changePassword is authorized.
        AuthManager.getInstance().setAuthInfo(token.getAccessToken(), token.getRefreshToken());
        assertTrue(service.changePassword("matkhau1", "matkhau2").contains("success"));
        // After the change, the old password is refused with Bad Request.
        assertFailsWithMessage("Bad Request", () -> service.getAccessToken("hoa.le@example.vn", "matkhau1"));

        // addHeader signs with the new password: the server accepts it in place of a token
        assertTrue(new WsseUserInfo("hoa.le@example.vn", "matkhau2").doRequest().contains("\"id\":\"" + user.getId() + "\""));
        // A header built from the old password is refused with Unauthorized.
        assertFailsWithMessage("Unauthorized", () -> new WsseUserInfo("hoa.le@example.vn", "matkhau1").doRequest());
    }

    @Test
    public void patientInfoCurrentUserAndUsersByIds() {
        User me = StandIn.signIn("84915100001");
        AccountService service = ServiceFactory.getAccountService();

        User updated = service.updatePatientInfo("an.nguyen@example.vn", "Nguyễn Văn An");
        assertEquals("Nguyễn Văn An", updated.getName());
        assertEquals("an.nguyen@example.vn", updated.getEmail());

        User current = service.getCurrentUserInfo();
        assertEquals("Nguyễn Văn An", current.getName());
        assertEquals("84915100001", current.getMobile());

        // Three ids are asked for and two users come back: the unknown "9999" is left out rather
        // than failing the call, and the known ones keep their requested order.
        User[] users = service.getUserInfoByIds(new String[]{"2", me.getId(), "9999"});
        assertEquals(2, users.length);
        assertEquals("Dược sĩ Trần Thị Lan", users[0].getName());
        assertEquals(AccountInfoManager.UserType.PHARMACIST, users[0].getType());
        assertEquals("Nguyễn Văn An", users[1].getName());
    }

    private static void assertFailsWithMessage(String message, Runnable call) {
        try {
            // fail() throws AssertionError, which the catch does not take, so a call that succeeds
            // fails the test.
            call.run();
            fail();
        } catch (ServiceException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /** A call authenticated only by BaseRestMethod.addHeader. */
    private static class WsseUserInfo extends BaseRestMethod {
        private final String mEmail;
        private final String mPassword;

        WsseUserInfo(String email, String password) {
            // Targets the user-info route; the response carries the user's id, which the test
            // searches for.
            super(ServerAPIFactory.GET_USER_INFO_BY_ID_URL);
            mEmail = email;
            mPassword = password;
        }

        @Override
        public HttpRequest buildRequest() {
            // mUrl is the URL given to the superclass; addHeader adds the credentials to this GET
            // request.
            return addHeader(HttpRequest.get(mUrl), mEmail, mPassword);
        }
    }
}
