package com.galrilix.galrilix.activities;

import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Sets the action bar's title, or the window title when there is no action bar.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            setTitle(title);
        }
    }

    public void setActionBarTitle(@StringRes int titleResId) {
        setActionBarTitle(getString(titleResId));
    }
}
