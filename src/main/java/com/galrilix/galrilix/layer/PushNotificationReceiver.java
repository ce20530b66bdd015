package com.galrilix.galrilix.layer;

import android.app.NotificationManager;
import android.content.Context;

import com.layer.sdk.messaging.Conversation;

/**
 * Chat notifications, tagged with their conversation's id. Layer's own push is not rebuilt, so
 * only the clearing that the chat screen calls is here.
 */
public class PushNotificationReceiver {
    private static final int MESSAGE_ID = 1;

    public static Notifications getNotifications(Context context) {
        return new Notifications(context);
    }

    public static class Notifications {
        private final NotificationManager mManager;

        Notifications(Context context) {
            mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        /**
         * Removes the conversation's notification; does nothing before the conversation is known.
         */
        public void clear(Conversation conversation) {
            if (conversation != null) {
                mManager.cancel(conversation.getId().toString(), MESSAGE_ID);
            }
        }
    }
}
