/*
 * Drives the push-notification service under Robolectric: push() hands it a Bundle as a GCM
 * delivery would, and opened() waits for the resulting notification and returns the screen its
 * content intent opens. The test sends four pushes in turn, each checked before the next, so each
 * push must replace the shown notification rather than add one. Both helpers read the service and
 * notification-manager fields, which the test sets only after signing in, so that setup must come
 * first.
 */
package com.galrilix.galrilix.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galrilix.galrilix.StandIn;
import com.galrilix.galrilix.activities.HomeActivity;
import com.galrilix.galrilix.activities.PrescriptionDetailActivity;
import com.galrilix.galrilix.layer.MessagesListActivity;
import com.galrilix.galrilix.restservices.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A push message becomes a notification whose intent opens the screen its section names.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmListenerIntentServiceTest {

    /**
     * Null until the test assigns them; push() and opened() dereference both, so they must be set
     * before either helper runs.
     */
    private GcmListenerIntentService mService;
    private NotificationManager mNotificationManager;

    @BeforeClass
    public static void startServer() {
        StandIn.server();
    }

    /** Delivers a push as GCM would; galrilix is the payload's JSON, or null for none. */
    private void push(String message, String galrilix) {
        Bundle data = new Bundle();
        data.putString("message", message);
        if (galrilix != null) {
            data.putString("galrilix", galrilix);
        }
        // The from argument is the same literal for every push; only the Bundle's message and
        // galrilix keys vary.
        mService.onMessageReceived("1234567890", data);
    }

    /** The screen the shown notification opens, once it shows message. */
    private Intent opened(final String message) {
        // Requires exactly one active notification whose text equals message, so the previous
        // push's notification, still showing its own text, does not end the wait early.
        StandIn.waitFor(() -> mNotificationManager.getActiveNotifications().length == 1
                && message.equals(shadowOf(shadowOf(mNotificationManager).getNotification(0)).getContentText().toString()));
        Notification notification = shadowOf(mNotificationManager).getNotification(0);
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // Back from the screen leads home
        assertEquals(HomeActivity.class.getName(), stack[0].getComponent().getClassName());
        // The last saved intent is the screen that opens; the ones before it form the back stack
        // beneath it.
        return stack[stack.length - 1];
    }

    @Test
    public void eachSectionOpensItsScreen() {
        StandIn.signIn("84913000001");
        mService = Robolectric.setupService(GcmListenerIntentService.class);
        mNotificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);

        push("Đơn thuốc đã được cập nhật", "{\"section\":\"prescription\",\"prescription_id\":\"12\"}");
        Intent intent = opened("Đơn thuốc đã được cập nhật");
        assertEquals(PrescriptionDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12", intent.getStringExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_ID));
        // The type travels as the enum's ordinal in an int extra; the -1 default makes a missing
        // extra fail instead of matching ordinal 0.
        assertEquals(GcmListenerIntentService.NOTIFICATION_TYPE.TYPE_PRESCRIPTION.ordinal(),
                intent.getIntExtra(GcmListenerIntentService.NOTIFICATION_TYPE_EXTRA, -1));

        push("Có báo giá mới", "{\"section\":\"quote\",\"prescription_id\":\"13\",\"quote_id\":\"4\"}");
        intent = opened("Có báo giá mới");
        assertEquals(PrescriptionDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("13", intent.getStringExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_ID));
        assertEquals(GcmListenerIntentService.NOTIFICATION_TYPE.TYPE_QUOTE.ordinal(),
                intent.getIntExtra(GcmListenerIntentService.NOTIFICATION_TYPE_EXTRA, -1));

        // The sender is fetched before the notification shows
        push("Tin nhắn mới", "{\"section\":\"chat\",\"prescription_id\":\"14\",\"sender_id\":\"3\"}");
        intent = opened("Tin nhắn mới");
        assertEquals(MessagesListActivity.class.getName(), intent.getComponent().getClassName());
        // These extra keys are spelled out here, so renaming the screen's extras must be mirrored
        // in this test.
        assertEquals("14", intent.getStringExtra("com.galrilix.activities.EXTRA_PRESCRIPTION"));
        User sender = intent.getParcelableExtra("com.galrilix.activities.EXTRA_USER");
        assertEquals("3", sender.getId());
        assertEquals("Dược sĩ Nguyễn Văn Minh", sender.getName());

        // A null payload leaves the galrilix key out of the Bundle, so this checks the fallback to
        // the home screen.
        push("Chào mừng bạn", null);
        assertEquals(HomeActivity.class.getName(), opened("Chào mừng bạn").getComponent().getClassName());
    }
}
