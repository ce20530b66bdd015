package com.galrilix.galrilix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.restservices.RestListener;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.service.ServiceFactory;
import com.galrilix.galrilix.utils.Utils;

/**
 * Sign-up screen that takes a phone number, registers it, then opens InputCodeSignUpActivity with
 * the number that was sent.
 */
public class SignUpActivity extends BaseActivity {

    // UI references.
    private EditText mPhoneNumberView;
    private ProgressBar mProgressView;
    /**
     * Set when a sign-up attempt starts and cleared on validation failure and in both service
     * callbacks, so only one request runs at a time.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        setActionBarTitle(R.string.action_login);
        // Set up the login form.
        mPhoneNumberView = findViewById(R.id.phone_number_text);

        mPhoneNumberView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id for the Enter key, so Enter submits the form. Other
                // editor actions are left to the default handling.
                if (id == EditorInfo.IME_NULL) {
                    attemptSignUp();
                    return true;
                }
                return false;
            }
        });

        Button emailSignUpButton = findViewById(R.id.email_sign_up_button);
        emailSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignUp();
            }
        });

        mProgressView = findViewById(R.id.signup_progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPhoneNumberView.requestFocus();
    }

    /**
     * Attempts to sign in or register the account specified by the sign up form.
     * If there are form errors (invalid phone number, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptSignUp() {
        // Ignores taps and Enter presses while a request is already running.
        if (mIsLoading)
            return;
        mIsLoading = true;

        // Reset errors.
        mPhoneNumberView.setError(null);

        // Store values at the time of the sign up attempt.
        String phone = mPhoneNumberView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number.
        if (TextUtils.isEmpty(phone)) {
            mPhoneNumberView.setError(getString(R.string.error_field_required));
            focusView = mPhoneNumberView;
            cancel = true;
        } else if (!Utils.isPhoneNumberValid(phone)) {
            mPhoneNumberView.setError(getString(R.string.error_invalid_phone_number));
            focusView = mPhoneNumberView;
            cancel = true;
        }

        // Only the phone field is checked, so focusView is always set whenever cancel is true.
        if (cancel) {
            // There was an error; don't attempt login and focus the first form field with an error.
            focusView.requestFocus();
            mIsLoading = false;
        } else {
            // getCurrentFocus can be null, and the keyboard is hidden only when a view has focus.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Show a progress spinner, and kick off a background task to
            // perform the user sign up attempt.
            mProgressView.setVisibility(View.VISIBLE);

            // The resolved number, not the raw text, is both sent to the service and passed to the
            // next screen. It is final so the callbacks can capture it.
            final String phoneNumber = Utils.resolvePhoneNumber(phone);
            ServiceFactory.getAccountService().registerUser(phoneNumber, new RestListener<String>() {
                @Override
                public void onResponse(String response) {
                    // Cleared before leaving the screen so a new attempt is possible after the
                    // user comes back.
                    mIsLoading = false;
                    mProgressView.setVisibility(View.GONE);

                    Intent intent = new Intent(SignUpActivity.this, InputCodeSignUpActivity.class);
                    // The receiving screen must read this same key to get the number.
                    intent.putExtra(InputCodeSignUpActivity.PHONE_NUMBER_EXTRA, phoneNumber);
                    startActivity(intent);
                }

                @Override
                public void onError(final ServiceException e) {
                    // Cleared right away, not inside the runnable, so a retry is possible before
                    // the toast is shown.
                    mIsLoading = false;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressView.setVisibility(View.GONE);
                            Toast.makeText(SignUpActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }
}
