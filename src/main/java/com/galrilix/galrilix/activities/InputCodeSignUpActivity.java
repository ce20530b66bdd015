/*
 * Collects the verification code for the phone number passed in the intent, trades the phone
 * number and code for tokens on a background task, and then brings the Layer client to a
 * connected, authenticated state. The screen also offers a resend link, limited to three resends
 * before a 30-second countdown, and links to the terms of use and privacy policy pages.
 * mProgressDialog is shown before each network call and dismissed by that call's callbacks or by
 * finish(). mAuthTask allows one login at a time. mRetry and mCountDownTime are shared between the
 * resend dialog and the countdown timer.
 */
package com.galrilix.galrilix.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.layer.sdk.LayerClient;
import com.galrilix.galrilix.Configs;
import com.galrilix.galrilix.R;
import com.galrilix.galrilix.GalriLixApplication;
import com.galrilix.galrilix.layer.apis.AuthenticationProvider;
import com.galrilix.galrilix.layer.apis.CustomAuthenticationProvider;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.model.Token;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.security.AccountInfoManager;
import com.galrilix.galrilix.security.AuthManager;

/**
 * A sign-up screen where the user enters the code sent to their phone number.
 */
public class InputCodeSignUpActivity extends BaseLayerInitActivity {

    /**
     * Key of the intent extra holding the phone number; onCreate reads it into mPhoneNumber, which
     * the hint, the resend request and the token request all use.
     */
    public final static String PHONE_NUMBER_EXTRA = "com.galrilix.galrilix.activities.PHONE_NUMBER_EXTRA";
    public final static String NAME_EXTRA = "com.galrilix.galrilix.activities.NAME_EXTRA";

    // UI references.
    private EditText mCodeView;
    private String mPhoneNumber;
    /**
     * The one dialog currently shown; each new request replaces it, and error callbacks, success
     * callbacks and finish() all dismiss whatever it holds at that time.
     */
    private ProgressDialog mProgressDialog;
    private TextView mResendCodeText;
    /**
     * Resends used in the current cycle, 0 to 3; it goes back to 0 only when the countdown
     * finishes.
     */
    private int mRetry;
    /**
     * Seconds shown during the countdown; each timer tick lowers it by one and onFinish sets it
     * back to 30.
     */
    private int mCountDownTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        // Set up the login form.
        mPhoneNumber = getIntent().getStringExtra(PHONE_NUMBER_EXTRA);

        mCodeView = findViewById(R.id.code_text);
        mCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is what an Enter key press reports, so both Enter and an unspecified
                // IME action submit the code.
                if (id == EditorInfo.IME_ACTION_UNSPECIFIED || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        TextView hint = findViewById(R.id.login_hint_text);
        String hintText = getString(R.string.txt_input_code, mPhoneNumber);
        Spannable wordtoSpan = new SpannableString(hintText);
        // Finds where the phone number sits in the formatted hint so that the bold span can be
        // placed over it.
        int start = hintText.indexOf(mPhoneNumber);

        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), start-1, start + mPhoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint.setText(wordtoSpan);


        Button emailSignUpButton = findViewById(R.id.email_sign_up_button);
        emailSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mResendCodeText = findViewById(R.id.resend_code_text);
        // Builds the clickable resend link; the countdown timer's onFinish calls this again to
        // bring the link back.
        resetResendText();
        // The resend allowance and the countdown start are set once here; onFinish resets them.
        mRetry = 0;
        mCountDownTime = 30;

        String text = getString(R.string.txt_agree_tos);

        SpannableString ss = new SpannableString(text);
        final String term_of_use = getString(R.string.terms_of_use);
        final String privacy_policy = getString(R.string.privacy_policy);

        // Both link positions come from indexOf on the localized agreement text, so each clickable
        // span covers exactly the words of its link label.
        start = text.indexOf(term_of_use);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // ACTION_VIEW with an http URI hands the page to whatever browser is installed.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.drugstore-app.example/terms-of-use/"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(GalriLixApplication.getAppContext(), R.color.gray));
            }
        }, start, start + term_of_use.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = text.indexOf(privacy_policy);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.drugstore-app.example/privacy-policy/"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(GalriLixApplication.getAppContext(), R.color.gray));
            }
        }, start, start + privacy_policy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = findViewById(R.id.terms_of_use);
        // Without LinkMovementMethod the ClickableSpans would not get taps; the transparent
        // highlight removes the colored flash on tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(ss);
    }

    @Override
    public void onResume(){
        super.onResume();

        mCodeView.requestFocus();
    }

    private void resetResendText(){
        String text = getString(R.string.txt_resend_code);
        SpannableString ss = new SpannableString(text);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Every tap asks for confirmation first; the reject button has no listener, so it
                // only closes the dialog.
                new AlertDialog.Builder(InputCodeSignUpActivity.this)
                        .setTitle(mPhoneNumber)
                        .setMessage(getString(R.string.msg_code_will_be_sent_to, mPhoneNumber))
                        .setPositiveButton(R.string.action_agree, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Up to three resends per cycle: with mRetry at 0, 1 and 2 a new
                                // code is requested and the count becomes 1, 2 and 3; a fourth
                                // agree finds 3 and starts the countdown instead.
                                if (mRetry < 3) {
                                    ++mRetry;
                                    mProgressDialog = ProgressDialog.show(InputCodeSignUpActivity.this, getString(R.string.msg_processing),
                                            getString(R.string.msg_please_wait));
                                    // A new code is requested for the same phone number; a
                                    // successful response shows the code-resent toast and closes
                                    // the progress dialog.
                                    ServiceFactory.getAccountService().registerUser(mPhoneNumber, new RestListener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Toast.makeText(InputCodeSignUpActivity.this, R.string.msg_code_resent, Toast.LENGTH_SHORT).show();
                                            mProgressDialog.dismiss();
                                        }

                                        @Override
                                        public void onError(final ServiceException e) {
                                            // Error handling is moved to the UI thread before the
                                            // toast is shown and the dialog is dismissed.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(InputCodeSignUpActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                                    mProgressDialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // A 30000 ms timer that ticks every 1000 ms; on the first tick
                                    // the label shows 29, then 28, and so on. Setting plain text
                                    // removes the clickable span, so resend cannot be tapped until
                                    // onFinish rebuilds it.
                                    CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            --mCountDownTime;
                                            mResendCodeText.setText(getString(R.string.txt_resend_code_countdown, mCountDownTime));
                                        }

                                        @Override
                                        public void onFinish() {
                                            // Ends the cooldown by giving back all three resends
                                            // and restoring the link and the starting count.
                                            mRetry = 0;
                                            mCountDownTime = 30;
                                            resetResendText();
                                        }
                                    };
                                    countDownTimer.start();
                                }
                            }
                        })
                        .setNegativeButton(R.string.action_reject, null)
                        .create()
                        .show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The resend link uses the primary color without an underline, unlike the gray
                // terms links.
                ds.setColor(ContextCompat.getColor(InputCodeSignUpActivity.this, R.color.primary));
                ds.setUnderlineText(false);
            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mResendCodeText.setText(ss);
        mResendCodeText.setMovementMethod(LinkMovementMethod.getInstance());
        mResendCodeText.setHighlightColor(Color.TRANSPARENT);
    }


    /**
     * Non-null while a login task exists; attemptLogin checks it to prevent a second task, and
     * onPostExecute clears it.
     */
    private UserLoginTask mAuthTask = null;

    /**
     * Attempts to log in with the phone number and the entered code.
     * If the code field is empty, the error is presented and no actual
     * login attempt is made.
     */
    private void attemptLogin() {
        // A tap or Enter press during a running login does nothing.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mCodeView.setError(null);

        // Store values at the time of the login attempt.
        String code = mCodeView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a code was entered.
        if (TextUtils.isEmpty(code)) {
            mCodeView.setError(getString(R.string.error_field_required));
            focusView = mCodeView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Hides the soft keyboard, if a view has focus, so it does not cover the progress
            // dialog.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Stored in mProgressDialog so that the task's error paths and finish() can dismiss
            // it.
            mProgressDialog = ProgressDialog.show(this, getString(R.string.action_login), getString(R.string.msg_please_wait));
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mAuthTask = new UserLoginTask(mPhoneNumber, code);
            mAuthTask.execute();
        }
    }

    @Override
    public void finish() {
        if (mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        super.finish();
    }

    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Void> {

        /**
         * The task keeps its own copies of the phone number and code taken when it was created, so
         * later edits to the field do not affect it.
         */
        private final String mPhoneNumber;
        private final String mCode;

        UserLoginTask(String phoneNumber, String code) {
            mPhoneNumber = phoneNumber;
            mCode = code;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final LayerClient client = GalriLixApplication.getLayerClient();
            final AuthManager authManager = AuthManager.getInstance();
            try {
                // A ServiceException from either call jumps to the catch at the end, so no tokens
                // are stored and the Layer client is not touched.
                final Token token = ServiceFactory.getAccountService().getAccessToken(mPhoneNumber, mCode);
                ServiceFactory.getAccountService().loginByEmail(token.getAccessToken());

                // A non-empty stored access token means an earlier session; it is logged out
                // first, and the new tokens are stored only in onDeauthenticated.
                if (!TextUtils.isEmpty(authManager.getAuthInfo().getAccessToken())) {
                    authManager.logOut(new AuthenticationProvider.Callback() {
                        @Override
                        public void onSuccess(AuthenticationProvider provider, String userId) {

                        }

                        @Override
                        public void onError(AuthenticationProvider provider, final String error) {
                            // The old session did not end, so the new token is not stored
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(InputCodeSignUpActivity.this, error, Toast.LENGTH_SHORT).show();
                                    mProgressDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onDeauthenticated(AuthenticationProvider provider, LayerClient layerClient) {
                            // The new tokens are stored before the conversation lookup below,
                            // because that service call runs after this point.
                            authManager.setAuthInfo(token.getAccessToken(), token.getRefreshToken());
                            boolean hasHistory = false;
                            try {
                                // True when at least one conversation comes back; a failed lookup
                                // is logged and leaves the value false.
                                hasHistory = ServiceFactory.getLayerService().getAllConversations().length > 0;
                            } catch (ServiceException e){
                                if (e != null){
                                    Log.e("has history", e.getMessage() + " " + e.getErrorCode());
                                }
                            }
                            CustomAuthenticationProvider.setHasHistory(hasHistory);
                            // The listeners are registered before connect() so they are in place
                            // when the client's events arrive.
                            client.registerSyncListener(mLayerSyncListener);
                            client.registerConnectionListener(mLayerConnectionListener);
                            // Three cases: not connected leads to connect(); connected but not
                            // authenticated leads to authenticate(); connected and authenticated
                            // leads to finishWork() right away.
                            if (!client.isConnected()) {
                                client.connect();
                            } else if (!client.isAuthenticated()) {
                                final boolean finalHasHistory = hasHistory;
                                GalriLixApplication.authenticate(new CustomAuthenticationProvider.Credentials(Configs.getLayerAppId(), AccountInfoManager.getCurrentAccountId()), new AuthenticationProvider.Callback() {
                                    @Override
                                    public void onSuccess(AuthenticationProvider provider, String userId) {
                                        // When the account has history, finishWork is not called
                                        // from this callback.
                                        if (!finalHasHistory) {
                                            finishWork();
                                        }
                                    }

                                    @Override
                                    public void onError(AuthenticationProvider provider, String error) {
                                        // An authentication error still ends the screen through
                                        // finishWork.
                                        finishWork();
                                    }

                                    @Override
                                    public void onDeauthenticated(AuthenticationProvider provider, LayerClient client) {

                                    }
                                });
                            } else {
                                finishWork();
                            }
                        }
                    });
                } else {
                    // With no earlier session, the tokens are stored directly, and the same
                    // history check and connect or authenticate steps follow.
                    authManager.setAuthInfo(token.getAccessToken(), token.getRefreshToken());

                    boolean hasHistory = false;
                    try {
                        hasHistory = ServiceFactory.getLayerService().getAllConversations().length > 0;
                    } catch (ServiceException e){
                        if (e != null){
                            Log.e("has history", e.getMessage() + " " + e.getErrorCode());
                        }
                    }
                    CustomAuthenticationProvider.setHasHistory(hasHistory);
                    client.registerSyncListener(mLayerSyncListener);
                    client.registerConnectionListener(mLayerConnectionListener);
                    if (!client.isConnected()) {
                        client.connect();
                    } else if (!client.isAuthenticated()) {
                        final boolean finalHasHistory = hasHistory;
                        GalriLixApplication.authenticate(new CustomAuthenticationProvider.Credentials(Configs.getLayerAppId(), AccountInfoManager.getCurrentAccountId()), new AuthenticationProvider.Callback() {
                            @Override
                            public void onSuccess(AuthenticationProvider provider, String userId) {
                                if (!finalHasHistory) {
                                    finishWork();
                                }
                            }

                            @Override
                            public void onError(AuthenticationProvider provider, String error) {
                                finishWork();
                            }

                            @Override
                            public void onDeauthenticated(AuthenticationProvider provider, LayerClient client) {

                            }
                        });
                    } else {
                        finishWork();
                    }
                }
            } catch (final ServiceException e) {
                // Shows the service error on the UI thread and dismisses the progress dialog; the
                // user stays on this screen and can try again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InputCodeSignUpActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }
                });
            }

            // The task returns as soon as the calls and callbacks are set up; the logout and
            // authentication callbacks may run later.
            return null;
        }

        @Override
        protected void onPostExecute(final Void v) {
            // Clearing the guard lets the next attemptLogin start a new task.
            mAuthTask = null;
        }
    }

}
