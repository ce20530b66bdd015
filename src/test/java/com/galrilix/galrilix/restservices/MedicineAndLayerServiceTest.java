/*
 * Checks MedicineService's detail parsing, with and without html and images. It also checks
 * LayerService: an identity token is issued for a nonce, and the conversations listed are those
 * the user takes part in. Each test first signs in its own patient through StandIn.signIn.
 */
package com.galrilix.galrilix.restservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.Conversation;
import com.galrilix.galrilix.restservices.model.MedicineDetail;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.restservices.service.ServiceFactory;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MedicineService and LayerService against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicineAndLayerServiceTest {

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    @Test
    public void medicineDetailWithAndWithoutData() {
        StandIn.signIn("84915400001");
        MedicineDetail hapacol = ServiceFactory.getMedicineService().getMedicineDetailById("1");
        assertEquals("Hapacol 500", hapacol.getName());
        assertTrue(hapacol.getHtml().contains("hạ sốt"));
        assertEquals(2, hapacol.getImages().size());
        // Image paths come back as absolute URLs prefixed with the server's base URL.
        assertTrue(hapacol.getImages().get(0).startsWith(StandIn.server().getUrl() + "/stub/images/"));

        MedicineDetail syrup = ServiceFactory.getMedicineService().getMedicineDetailById("4");
        // Medicine 4 has no data; it gives an empty string and an empty list, not null.
        assertEquals("", syrup.getHtml());
        assertEquals(0, syrup.getImages().size());
    }

    @Test
    public void layerTokenIsOneUseAndConversationsAreListed() throws Exception {
        User me = StandIn.signIn("84915400002");
        // The nonce comes from the server's nonce route and is exchanged for an identity token by
        // the service.
        String nonce = new JSONObject(StandIn.stub("POST", "/layer/nonces")).getString("nonce");
        String identity = ServiceFactory.getLayerService().getLayerToken(nonce);
        JSONObject session = new JSONObject(StandIn.stub("POST", "/layer/sessions?identity_token=" + identity));
        // The session opened with that token belongs to the signed-in user.
        assertEquals(me.getId(), session.getString("user_id"));
        try {
            // Using the same nonce a second time is refused with Bad Request.
            ServiceFactory.getLayerService().getLayerToken(nonce);
            fail();
        } catch (ServiceException e) {
            assertEquals("Bad Request", e.getMessage());
        }

        // Before any conversation exists, the list is empty rather than null.
        assertEquals(0, ServiceFactory.getLayerService().getAllConversations().length);
        // The participant list is comma-separated, with the commas encoded as %2C; it names the
        // user, user 2 and prescription 1.
        StandIn.stub("POST", "/apps/app/conversations?participants=" + me.getId() + "%2C2%2Cprescription_1");
        Conversation[] conversations = ServiceFactory.getLayerService().getAllConversations();
        assertEquals(1, conversations.length);
        assertTrue(conversations[0].getParticipants().contains("2"));
    }
}
