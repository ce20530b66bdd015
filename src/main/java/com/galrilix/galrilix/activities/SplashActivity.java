/*
 * Decides where the app goes at launch by checking the stored access token on a background task
 * each time this screen resumes. With no token it opens the intro screen on the first run and the
 * sign-up screen afterwards. With a token it logs in again, records whether any conversations
 * exist, and then connects the Layer client, authenticates it, or calls finishWork. The listeners
 * from the base activity are registered before that branch, so they are attached on every path.
 * Service failures come back on the UI thread as a blocking dialog for a lost connection, or as a
 * short toast otherwise.
 */
package com.galrilix.galrilix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.layer.sdk.LayerClient;
import com.galrilix.galrilix.Configs;
import com.galrilix.galrilix.R;
import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.layer.apis.AuthenticationProvider;
import com.galrilix.galrilix.layer.apis.CustomAuthenticationProvider;
import com.galrilix.galrilix.restservices.exception.ServiceErrorCode;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.service.AccountService;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.security.AccountInfoManager;
import com.galrilix.galrilix.security.AuthInfo;
import com.galrilix.galrilix.security.AuthManager;

import java.util.HashSet;

public class SplashActivity extends BaseLayerInitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(GalriLixApplication.getAppContext());
        // Each creation stores an empty string set under this key, replacing any set saved before,
        // so that preference holds an empty set after every launch of this screen.
        sharedPref.edit().putStringSet("com.galrilix.galrilix.fragments.LIST_PRESCRIPTION_KEY", new HashSet<String>()).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        (new CheckLoginTask()).execute();
    }

    private class CheckLoginTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs off the UI thread, so the blocking service calls below are allowed here, while
         * dialogs and toasts are posted back through runOnUiThread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            AuthInfo authInfo = AuthManager.getInstance().getAuthInfo();
            String accessToken = authInfo.getAccessToken();
            final AccountService accountService = ServiceFactory.getAccountService();

            final LayerClient client = GalriLixApplication.getLayerClient();

            // Registered before the token is checked, so the listeners are attached even on the
            // path that leaves for the intro or sign-up screen.
            client.registerSyncListener(mLayerSyncListener);
            client.registerConnectionListener(mLayerConnectionListener);

            // A null token means no stored login. The first run goes to the intro screen and
            // clears the first-time flag, so the next launch without a token goes to sign-up
            // instead.
            if (accessToken == null) {
                Intent intent;
                if (GalriLixApplication.isFirstTime()) {
                    intent = new Intent(SplashActivity.this, IntroActivity.class);
                    GalriLixApplication.setFirstTime(false);
                } else {
                    intent = new Intent(SplashActivity.this, SignUpActivity.class);
                }
                startActivity(intent);
                finish();
            } else {
                try {
                    // Throws ServiceException on failure, which skips everything below, including
                    // the Layer connection step.
                    accountService.reloginByEmail();

                    // The flag is true when the server returns at least one conversation: a length
                    // of 3 gives true, and a length of 0 gives false. The success callback below
                    // reads it.
                    CustomAuthenticationProvider.setHasHistory(ServiceFactory.getLayerService().getAllConversations().length > 0);
                    // There are three outcomes. An unconnected client is told to connect, and this
                    // method does nothing more. A connected but unauthenticated client is
                    // authenticated with the configured app id and the current account id. A
                    // connected, authenticated client goes straight to finishWork.
                    if (!client.isConnected()) {
                        client.connect();
                    } else {
                        if (!client.isAuthenticated()) {
                            GalriLixApplication.authenticate(
                                    new CustomAuthenticationProvider.Credentials(Configs.getLayerAppId(),
                                            AccountInfoManager.getCurrentAccountId()),
                                    new AuthenticationProvider.Callback() {
                                        @Override
                                        public void onSuccess(AuthenticationProvider authenticationProvider, final String userId) {
                                            // finishWork is called here only when there is no
                                            // conversation history; with history, this callback
                                            // does nothing more.
                                            if (!CustomAuthenticationProvider.hasHistory()) {
                                                finishWork();
                                            }
                                        }

                                        @Override
                                        public void onError(AuthenticationProvider authenticationProvider, String error) {
                                            // An authentication error still calls finishWork, so
                                            // the splash does not stay on a failed login.
                                            finishWork();
                                        }

                                        @Override
                                        public void onDeauthenticated(AuthenticationProvider provider, LayerClient layerClient) {

                                        }
                                    });
                        } else {
                            finishWork();
                        }
                    }
                } catch (final ServiceException e) {
                    // Only the no-connection code gets a dialog. It cannot be dismissed by back or
                    // by an outside touch, and its OK button closes this activity.
                    if (e.getErrorCode() == ServiceErrorCode.NO_CONNECTION_ERROR) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(SplashActivity.this)
                                        .setMessage(R.string.error_no_connection)
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toast is skipped when the activity is already finishing,
                                // since the task can outlive the screen.
                                if (!isFinishing())
                                    Toast.makeText(SplashActivity.this, R.string.error_happens, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            return null;
        }
    }
}
