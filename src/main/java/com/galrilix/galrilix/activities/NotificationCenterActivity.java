/*
 * Hosts the notification list. It sets the title and, on first creation only, adds a
 * ListNotificationFragment as the whole content view.
 */
package com.galrilix.galrilix.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.fragments.ListNotificationFragment;

public class NotificationCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.title_notification);
        // A recreated activity gets its list fragment back from the fragment manager
        if (savedInstanceState != null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ListNotificationFragment fragment = new ListNotificationFragment();
        // android.R.id.content puts the list straight into the window's content area, so no layout
        // file is set.
        fragmentTransaction.add(android.R.id.content, fragment);

        fragmentTransaction.commit();
    }

}
