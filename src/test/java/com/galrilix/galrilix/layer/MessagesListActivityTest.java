/*
 * Drives MessagesListActivity under Robolectric against the server from StandIn.server. The first
 * test checks that a chat opened for a user and a prescription sends and lists messages and
 * reopens the same conversation. The second checks that a swiped row is removed only through the
 * dialog's positive button. The third checks that a chat opened by conversation id returns to the
 * prescription when finished. Each test signs a patient in with patient() and opens the screen
 * with open(); rows() and waitForRows() read the list through its adapter, and server-side
 * messages are added through StandIn.stub under the APP path.
 */
package com.galrilix.galrilix.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilix.galrilix.Configs;
import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.R;
import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.activities.PrescriptionDetailActivity;
import com.galrilix.galrilix.layer.apis.CustomAuthenticationProvider;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.security.AccountInfoManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chat with a pharmacist or advisor, on the stand-in server's Layer platform.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesListActivityTest {
    /**
     * Path prefix of the app's conversation routes, built from Configs.getLayerId();
     * conversationsOf and the message stubs both build their paths on it.
     */
    private static final String APP = "/apps/" + Configs.getLayerId();

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    /** Signs a named patient in, as the code screen leaves it. */
    private static User patient(String mobile, boolean hasHistory) {
        User user = StandIn.signIn(mobile);
        // The name set here is the sender text that rows() shows for the patient's own messages.
        AccountInfoManager.setCurrentUserName("Nguyễn Thị Hoa");
        CustomAuthenticationProvider.setHasHistory(hasHistory);
        return user;
    }

    private static MessagesListActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume; the wait that follows
        // assumes a dialog was shown during setup, since it reads ShadowDialog.getLatestDialog().
        MessagesListActivity chat = Robolectric.buildActivity(MessagesListActivity.class, intent).setup().get();
        // The "connecting" dialog closes once the conversation is set
        StandIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return chat;
    }

    private static Intent chatWith(User user, String prescriptionId, String title) {
        // A null title makes the screen show the chatted user's name instead, as the swipe test
        // asserts.
        return new Intent(GalriLixApplication.getAppContext(), MessagesListActivity.class)
                .putExtra("com.galrilix.activities.EXTRA_USER", user)
                .putExtra("com.galrilix.activities.EXTRA_PRESCRIPTION", prescriptionId)
                .putExtra(MessagesListActivity.EXTRA_TITLE, title);
    }

    private static void send(MessagesListActivity chat, String text) {
        // The composer's first child is taken as the text field and its second as the send button;
        // sending is not awaited here, so callers wait for rows afterwards.
        ViewGroup composer = (ViewGroup) chat.findViewById(R.id.message_composer);
        ((EditText) composer.getChildAt(0)).setText(text);
        composer.getChildAt(1).performClick();
    }

    /** The list's rows as "sender: text". */
    private static List<String> rows(MessagesListActivity chat) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messages_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of reading attached
            // children, so every adapter item is counted, laid out or not.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            ViewGroup row = (ViewGroup) holder.itemView;
            rows.add(((TextView) row.getChildAt(0)).getText() + ": " + ((TextView) row.getChildAt(1)).getText());
        }
        return rows;
    }

    private static List<String> waitForRows(MessagesListActivity chat, int count) {
        // Polls until the count matches exactly, then binds the rows again for the returned list.
        StandIn.waitFor(() -> rows(chat).size() == count);
        return rows(chat);
    }

    private static JSONArray conversationsOf(User user) throws Exception {
        // Parses the server's answer for the user's conversation list as a JSON array.
        return new JSONArray(StandIn.stub("GET", APP + "/users/" + user.getId() + "/conversations"));
    }

    /**
     * Opening with the same pharmacist, prescription and title twice must land in one conversation
     * that keeps earlier messages.
     */
    @Test
    public void chatByUserAndPrescriptionSendsListsAndIsReused() throws Exception {
        User patient = patient("84907000001", false);
        // User id "2" is looked up through the account service; the first result is used as the
        // chat partner.
        User pharmacist = ServiceFactory.getAccountService().getUserInfoByIds(new String[]{"2"})[0];

        MessagesListActivity chat = open(chatWith(pharmacist, "71", "Nhà thuốc Bình An"));
        // A title passed in the intent is shown as is on the action bar.
        assertEquals("Nhà thuốc Bình An", chat.getSupportActionBar().getTitle());
        send(chat, "Chào dược sĩ");
        send(chat, "Giá bao nhiêu ạ?");
        // Both sends appear in order, attributed to the name set in patient().
        assertEquals(Arrays.asList("Nguyễn Thị Hoa: Chào dược sĩ", "Nguyễn Thị Hoa: Giá bao nhiêu ạ?"), waitForRows(chat, 2));

        // The pharmacist answers; the conversation is the patient's, the pharmacist's and the prescription's
        JSONObject conversation = conversationsOf(patient).getJSONObject(0);
        // Three participants: the patient, the pharmacist and the prescription.
        assertEquals(3, conversation.getJSONArray("participants").length());
        // The conversation id is a URI; its last path segment is what the message route needs.
        String id = Uri.parse(conversation.getString("id")).getLastPathSegment();
        // The text is URL-encoded as UTF-8 because it travels in the query string; sender 2 is the
        // pharmacist.
        StandIn.stub("POST", APP + "/conversations/" + id + "/messages?sender=2&text=" + URLEncoder.encode("Mời chị ghé nhà thuốc", "UTF-8"));
        chat.finish();

        chat = open(chatWith(pharmacist, "71", "Nhà thuốc Bình An"));
        // The pharmacist's reply comes after the two earlier messages, so it sits at index 2 of
        // three rows.
        assertEquals("Dược sĩ Trần Thị Lan: Mời chị ghé nhà thuốc", waitForRows(chat, 3).get(2));
        // Still one conversation: reopening reused it rather than creating another.
        assertEquals(1, conversationsOf(patient).length());
    }

    private static void swipe(RecyclerView list, int position) {
        // The row must already be laid out, or findViewByPosition returns null; callers wait for
        // the child views first.
        View row = list.getLayoutManager().findViewByPosition(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, each a tenth of the list width further right; for a width of
            // 480 the x values run 58, 106, up to 490.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 10 + list.getWidth(), y, 0));
        // Advances the main looper by two seconds of clock time so the swipe handling and the
        // dialog it opens can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void swipedMessageIsDeletedOnOkAndKeptOnCancel() throws Exception {
        patient("84907000002", false);
        User pharmacist = ServiceFactory.getAccountService().getUserInfoByIds(new String[]{"3"})[0];
        // A null title, so the action bar falls back to the pharmacist's name.
        MessagesListActivity chat = open(chatWith(pharmacist, "72", null));
        assertEquals(pharmacist.getName(), chat.getSupportActionBar().getTitle());
        send(chat, "Tin thứ nhất");
        send(chat, "Tin thứ hai");
        waitForRows(chat, 2);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messages_list);
        // swipe() looks rows up by position, so both rows must be attached views, not just adapter
        // items.
        StandIn.waitFor(() -> list.getChildCount() == 2);

        swipe(list, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs posted work before counting, so a removal caused by Cancel would already show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(chat).size());

        swipe(list, 0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the first row was swiped away, leaving the second message.
        assertEquals(Arrays.asList("Nguyễn Thị Hoa: Tin thứ hai"), waitForRows(chat, 1));
    }

    @Test
    public void chatByConversationIdFromNotificationGoesBackToThePrescription() throws Exception {
        // hasHistory is true here, unlike the other tests.
        User patient = patient("84907000003", true);
        // The conversation is created directly on the server with the patient, user 3 and
        // prescription 73 as participants.
        JSONObject conversation = new JSONObject(StandIn.stub("POST", APP + "/conversations?participants="
                + patient.getId() + ",3,prescription_73"));
        String id = Uri.parse(conversation.getString("id")).getLastPathSegment();
        StandIn.stub("POST", APP + "/conversations/" + id + "/messages?sender=3&text=" + URLEncoder.encode("Đơn thuốc đã có giá", "UTF-8"));

        // Only the conversation id and the notification flag are passed; there is no user or
        // prescription extra.
        Intent intent = new Intent(GalriLixApplication.getAppContext(), MessagesListActivity.class)
                .putExtra("layer-conversation-id", Uri.parse(conversation.getString("id")))
                .putExtra("START_FROM_NOTIFICATION", true);
        // Back before the conversation is set up only closes the screen
        MessagesListActivity early = Robolectric.buildActivity(MessagesListActivity.class, intent).create().get();
        // The activity is only created, so finishing happens before the conversation is set up.
        early.finish();
        assertNull(shadowOf(early).getNextStartedActivity());
        MessagesListActivity chat = open(intent);
        assertEquals(Arrays.asList("Dược sĩ Nguyễn Văn Minh: Đơn thuốc đã có giá"), waitForRows(chat, 1));

        // Finishing after setup leads to PrescriptionDetailActivity for prescription 73, taken
        // from the conversation's participant.
        chat.finish();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(PrescriptionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("73", next.getStringExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_ID));
    }

    @Test
    public void unknownParticipantThrows() {
        patient("84907000004", false);
        assertThrows(ServiceException.class, () -> GalriLixApplication.getParticipantProvider().setParticipant("999999"));
    }
}
