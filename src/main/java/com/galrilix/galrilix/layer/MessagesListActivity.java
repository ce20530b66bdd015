/*
 * Runs a chat screen over a Layer conversation, opened either with an existing conversation id or
 * with a participant user and a prescription id. onCreate registers the users it knows with the
 * shared participant provider and sets up the history fetcher, message list, typing indicator and
 * composer. onResume shows a non-cancelable connecting dialog and connects or authenticates the
 * Layer client. setConversation then attaches one conversation to all four views and dismisses the
 * dialog; it is reached from onResume, from a successful authentication or from finishWork. When
 * the screen was opened from a notification, finish also opens the detail screen of the
 * conversation's prescription.
 */
package com.galrilix.galrilix.layer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.layer.atlas.AtlasHistoricMessagesFetchLayout;
import com.layer.atlas.AtlasMessageComposer;
import com.layer.atlas.AtlasMessagesRecyclerView;
import com.layer.atlas.AtlasTypingIndicator;
import com.layer.atlas.messagetypes.generic.GenericCellFactory;
import com.layer.atlas.messagetypes.location.LocationCellFactory;
import com.layer.atlas.messagetypes.location.LocationSender;
import com.layer.atlas.messagetypes.singlepartimage.SinglePartImageCellFactory;
import com.layer.atlas.messagetypes.text.TextCellFactory;
import com.layer.atlas.messagetypes.text.TextSender;
import com.layer.atlas.messagetypes.threepartimage.CameraSender;
import com.layer.atlas.messagetypes.threepartimage.GallerySender;
import com.layer.atlas.messagetypes.threepartimage.ThreePartImageCellFactory;
import com.layer.atlas.typingindicators.BubbleTypingIndicatorFactory;
import com.layer.atlas.util.views.SwipeableItem;
import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerConversationException;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.galrilix.galrilix.Configs;
import com.galrilix.galrilix.R;
import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.activities.PrescriptionDetailActivity;
import com.galrilix.galrilix.layer.apis.AuthenticationProvider;
import com.galrilix.galrilix.layer.apis.CustomAuthenticationProvider;
import com.galrilix.galrilix.layer.apis.CustomParticipantProvider;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.security.AccountInfoManager;

public class MessagesListActivity extends BaseLayerActivity {
    /**
     * Intent extra holding an action bar title; when present it is used instead of the
     * participant's name.
     */
    public static final String EXTRA_TITLE = "com.galrilix.galrilix.layer.EXTRA_TITLE";

    /**
     * Set only when the intent carries "layer-conversation-id"; whether it is null decides which
     * branch setConversation takes.
     */
    private Uri mConversationId;
    private Conversation mConversation;
    /**
     * Used, like mPrescriptionId, only when no conversation id was passed, to create the
     * conversation.
     */
    private User mParticipant;

    private AtlasHistoricMessagesFetchLayout mHistoricFetchLayout;
    private AtlasMessagesRecyclerView mMessagesList;
    private AtlasTypingIndicator mTypingIndicator;
    private AtlasMessageComposer mMessageComposer;

    /**
     * The prescription's pseudo-participant id, e.g. an extra of "42" gives "prescription_42".
     */
    private String mPrescriptionId;

    private ProgressDialog mProgressDialog;

    public MessagesListActivity() {
        // The base activity receives this screen's layout.
        super(R.layout.activity_messages_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomParticipantProvider participantProvider = GalriLixApplication.getParticipantProvider();
        // The current user is registered before either intent branch, so every conversation knows
        // this account's own details.
        participantProvider.setParticipant(AccountInfoManager.getCurrentUser());

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("layer-conversation-id")) {
                mConversationId = intent.getParcelableExtra("layer-conversation-id");
            } else {
                mParticipant = intent.getParcelableExtra("com.galrilix.activities.EXTRA_USER");
                mPrescriptionId = "prescription_" + intent.getStringExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION);
                // Placeholder participant standing for the prescription's system sender
                User supportUser = new User(mPrescriptionId, "system@app.example", "System", AccountInfoManager.UserType.PATIENT, "84900000000");
                // Both the other user and the prescription's system participant are registered
                // before the conversation exists.
                participantProvider.setParticipant(mParticipant);
                participantProvider.setParticipant(supportUser);

                // An explicit title extra takes priority; otherwise the participant's name is used
                // when it is not empty, and if neither applies the title is left as it is.
                if (intent.getStringExtra(EXTRA_TITLE) != null) {
                    setActionBarTitle(intent.getStringExtra(EXTRA_TITLE));
                }
                else if (!TextUtils.isEmpty(mParticipant.getName())) {
                    setActionBarTitle(mParticipant.getName());
                }
            }
        }

        mHistoricFetchLayout = findViewById(R.id.historic_sync_layout);
        // Older messages are fetched from history 20 at a time.
        mHistoricFetchLayout.init(GalriLixApplication.getLayerClient())
                .setHistoricMessagesPerFetch(20);

        mMessagesList = findViewById(R.id.messages_list);
        // The list resolves senders through the participant provider filled above, and each cell
        // factory renders one kind of message: text, three-part image, location, single-part image
        // or generic.
        mMessagesList.init(GalriLixApplication.getLayerClient(), participantProvider, GalriLixApplication.getPicasso())
                .addCellFactories(new TextCellFactory(),
                        new ThreePartImageCellFactory(this, GalriLixApplication.getLayerClient(), GalriLixApplication.getPicasso()),
                        new LocationCellFactory(this, GalriLixApplication.getPicasso()),
                        new SinglePartImageCellFactory(this, GalriLixApplication.getLayerClient(), GalriLixApplication.getPicasso()),
                        new GenericCellFactory())
                .setOnMessageSwipeListener(new SwipeableItem.OnSwipeListener<Message>() {
                    @Override
                    public void onSwipe(final Message message, int direction) {
                        // Swiping asks for confirmation. Cancel notifies the adapter so the swiped
                        // row is drawn again in place; OK deletes the message for all
                        // participants.
                        new AlertDialog.Builder(MessagesListActivity.this)
                                .setMessage(R.string.action_delete_message)
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mMessagesList.getAdapter().notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        message.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
                                    }
                                })
                                .show();
                    }
                });

        mTypingIndicator = new AtlasTypingIndicator(this);
        mTypingIndicator.init(GalriLixApplication.getLayerClient())
                .setTypingIndicatorFactory(new BubbleTypingIndicatorFactory())
                .setTypingActivityListener(new AtlasTypingIndicator.TypingActivityListener() {
                    @Override
                    public void onTypingActivityChange(AtlasTypingIndicator typingIndicator, boolean active) {
                        // The typing indicator is shown as the list footer while someone types and
                        // removed when typing stops.
                        mMessagesList.setFooterView(active ? typingIndicator : null);
                    }
                });

        mMessageComposer = findViewById(R.id.message_composer);
        // The composer sends text, plus attachments from the camera, the gallery and the current
        // location.
        mMessageComposer.init(GalriLixApplication.getLayerClient(), participantProvider)
                .setTextSender(new TextSender())
                .addAttachmentSenders(new CameraSender(R.string.menu_take_photo, R.drawable.ic_photo_camera_white_24dp, this),
                        new GallerySender(R.string.menu_pick_photo, R.drawable.ic_photo_white_24dp, this),
                        new LocationSender(R.string.location, R.drawable.ic_place_white_24dp, this));
    }

    @Override
    public void onResume() {
        // mConversation stays null until setConversation has run, so on the first resume this
        // clear receives null.
        PushNotificationReceiver.getNotifications(this).clear(mConversation);

        super.onResume();

        final LayerClient layerClient = GalriLixApplication.getLayerClient();

        // The base activity's sync and connection listeners are registered on every resume.
        layerClient.registerSyncListener(mLayerSyncListener);
        layerClient.registerConnectionListener(mLayerConnectionListener);

        // The dialog is created once and reused on later resumes; it is dismissed by
        // setConversation, by an authentication error or by finishWork.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(getString(R.string.txt_connecting));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Not connected: only connect() is called here, and setConversation runs from finishWork
        // once the client is both connected and authenticated. Connected but not authenticated:
        // authenticate first. Already authenticated: set the conversation at once.
        if (!layerClient.isConnected()) {
            layerClient.connect();
        } else if (!layerClient.isAuthenticated()) {
            GalriLixApplication.authenticate(new CustomAuthenticationProvider.Credentials(Configs.getLayerAppId(), AccountInfoManager.getCurrentAccountId()), new AuthenticationProvider.Callback() {
                @Override
                public void onSuccess(AuthenticationProvider provider, String userId) {
                    // When hasHistory() is true, this callback neither dismisses the dialog nor
                    // sets the conversation.
                    if (!CustomAuthenticationProvider.hasHistory()) {
                        mProgressDialog.dismiss();
                        setConversation();
                    }
                }

                @Override
                public void onError(AuthenticationProvider authenticationProvider, final String error) {
                    mProgressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MessagesListActivity.this, error, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onDeauthenticated(AuthenticationProvider authenticationProvider, LayerClient layerClient) {

                }
            });
        } else {
            setConversation();
        }
    }

    @Override
    public void onPause() {
        PushNotificationReceiver.getNotifications(this).clear(mConversation);

        super.onPause();
    }

    private void setConversation() {
        // An existing conversation is opened by id; otherwise a new one is created with the
        // participant and the prescription's pseudo-participant.
        if (mConversationId != null) {
            mConversation = GalriLixApplication.getLayerClient().getConversation(mConversationId);
            // Each participant id is mapped to a user: the current account to the current user,
            // any id containing "prescription_" to a system user built from that id, and every
            // other id to a lookup.
            for (final String participant : mConversation.getParticipants()) {
                if (participant.equalsIgnoreCase(AccountInfoManager.getCurrentAccountId())) {
                    GalriLixApplication.getParticipantProvider().setParticipant(AccountInfoManager.getCurrentUser());
                } else if (participant.contains("prescription_")){
                    User supportUser = new User(participant, "system@app.example", "System", AccountInfoManager.UserType.PATIENT, "84900000000");
                    GalriLixApplication.getParticipantProvider().setParticipant(supportUser);
                } else {
                    // Other participants are looked up over the network
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // setParticipant with an id may throw ServiceException; the error
                                // is only printed, so that participant is left unresolved.
                                GalriLixApplication.getParticipantProvider().setParticipant(participant);
                            } catch (ServiceException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.execute();
                }
            }
        } else {
            try {
                // When creating the conversation throws LayerConversationException, the
                // conversation the exception carries is used instead.
                mConversation = GalriLixApplication.getLayerClient().newConversation(mParticipant.getId(), mPrescriptionId);
            } catch (LayerConversationException e) {
                mConversation = e.getConversation();
            }
        }

        // All four views must share the same conversation before the list is refreshed.
        mHistoricFetchLayout.setConversation(mConversation);
        mMessagesList.setConversation(mConversation);
        mTypingIndicator.setConversation(mConversation);
        mMessageComposer.setConversation(mConversation);

        mMessagesList.refresh();

        mProgressDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AtlasMessageComposer messageComposer = findViewById(R.id.message_composer);
        messageComposer.onActivityResult(this, requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void finishWork() {
        // mProgressDialog exists only once onResume has created it, hence the null check.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // The conversation is set up only once the client is both connected and authenticated;
        // otherwise the dialog is simply dismissed.
        if (GalriLixApplication.getLayerClient().isConnected() && GalriLixApplication.getLayerClient().isAuthenticated()) {
            setConversation();
        }
    }

    @Override
    public void finish() {
        // Closed before the conversation was set up, there is no prescription to go back to
        if (getIntent().getBooleanExtra("START_FROM_NOTIFICATION", false) && mConversation != null) {
            // Opened from a notification: go back to the prescription this conversation belongs to
            for (String participant : mConversation.getParticipants()) {
                if (participant.contains("prescription_")) {
                    // Strips the prefix to get the prescription id, e.g. "prescription_42" gives
                    // "42".
                    String prescriptionId = participant.substring("prescription_".length());
                    Intent intent = new Intent(this, PrescriptionDetailActivity.class);
                    intent.putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_ID, prescriptionId);
                    startActivity(intent);
                    // Only the first prescription participant found is used.
                    break;
                }
            }
        }

        super.finish();
    }
}
