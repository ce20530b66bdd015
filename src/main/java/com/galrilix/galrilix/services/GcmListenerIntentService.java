/*
 * Turns each incoming GCM message into a status-bar notification whose tap target depends on the
 * JSON in the message's "galrilix" entry. Prescription and quote sections open
 * PrescriptionDetailActivity with the prescription id and a type ordinal. A chat section first
 * fetches the sender's profile from the server and posts a notification opening
 * MessagesListActivity from the response callback. Any other section, or a missing entry, opens
 * HomeActivity. sendNotification wraps the chosen intent in a back stack and posts it under a
 * single fixed id.
 */
package com.galrilix.galrilix.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.galrilix.galrilix.R;
import com.galrilix.galrilix.activities.HomeActivity;
import com.galrilix.galrilix.activities.PrescriptionDetailActivity;
import com.galrilix.galrilix.layer.MessagesListActivity;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.NotiInfo;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.restservices.service.ServiceFactory;

public class GcmListenerIntentService extends GcmListenerService {
    /**
     * Extra key carrying a NOTIFICATION_TYPE ordinal as an int; readers must map it back by
     * position, so reordering the constants changes what those values mean.
     */
    public static final String NOTIFICATION_TYPE_EXTRA = "com.galrilix.galrilix.services.NOTIFICATION_TYPE_EXTRA";

    public enum NOTIFICATION_TYPE {
        TYPE_PRESCRIPTION,
        TYPE_QUOTE
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The message text becomes the notification body; Bundle.getString gives null if the key
        // is absent.
        final String message = data.getString("message");
        Intent intentToSend = new Intent(this, HomeActivity.class);

        Gson gson = new Gson();
        // The "galrilix" entry is JSON. If it is missing, Gson returns null and the HomeActivity
        // intent is used.
        final NotiInfo notiInfo = gson.fromJson(data.getString("galrilix"), NotiInfo.class);
        if (notiInfo != null) {
            // Section matching ignores case, so "Prescription" and "PRESCRIPTION" also take this
            // branch.
            if ("prescription".equalsIgnoreCase(notiInfo.getSection())) {
                intentToSend = new Intent(this, PrescriptionDetailActivity.class);
                intentToSend.putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_ID, notiInfo.getPrescriptionId());
                intentToSend.putExtra(NOTIFICATION_TYPE_EXTRA, NOTIFICATION_TYPE.TYPE_PRESCRIPTION.ordinal());
            } else if ("quote".equalsIgnoreCase(notiInfo.getSection())) {
                intentToSend = new Intent(this, PrescriptionDetailActivity.class);
                intentToSend.putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_ID, notiInfo.getPrescriptionId());
                intentToSend.putExtra(NOTIFICATION_TYPE_EXTRA, NOTIFICATION_TYPE.TYPE_QUOTE.ordinal());
            } else if ("chat".equalsIgnoreCase(notiInfo.getSection())) {
                // The sender is looked up by id as a one-element array, and the notification is
                // posted only from the callback.
                ServiceFactory.getAccountService().getUserInfoByIds(new String[]{notiInfo.getSenderId()}, new RestListener<User[]>() {
                    @Override
                    public void onResponse(User[] response) {
                        // A sender the server does not know gets no notification, as on error.
                        if (response.length == 0) {
                            return;
                        }
                        // Only the first returned user is used.
                        User sender = response[0];
                        Intent intentToSend = new Intent(GcmListenerIntentService.this, MessagesListActivity.class);
                        // In this branch the prescription id goes under EXTRA_PRESCRIPTION, not
                        // under EXTRA_PRESCRIPTION_ID as in the branches above.
                        intentToSend.putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION, notiInfo.getPrescriptionId());
                        intentToSend.putExtra("com.galrilix.activities.EXTRA_USER", sender);
                        sendNotification(intentToSend, message);
                    }

                    @Override
                    public void onError(ServiceException e) {
                        // On error no notification is shown; the failure is only printed.
                        e.printStackTrace();
                    }
                });
                // Returning here keeps the default HomeActivity notification below from being
                // posted as well.
                return;
            }
        }

        sendNotification(intentToSend, message);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param intentToSend intent opened when the notification is tapped.
     * @param message GCM message received.
     */
    private void sendNotification(Intent intentToSend, String message) {

        // Create a TaskStackBuilder with the intent, then add the parent stack according to the manifest
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // The parent stack always comes from PrescriptionDetailActivity's manifest parent chain,
        // whatever activity intentToSend targets, so Back from the opened screen goes through that
        // chain.
        stackBuilder.addParentStack(PrescriptionDetailActivity.class);
        stackBuilder.addNextIntent(intentToSend);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the latest message's tap target overwrites the previous one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // The lights take an ARGB colour and stay on for 100 ms, then off for 1900 ms. Auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setLights(0xFF33B5E5, 100, 1900)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(resultPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is fixed at 0, each new notification replaces the one already shown
        // instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
