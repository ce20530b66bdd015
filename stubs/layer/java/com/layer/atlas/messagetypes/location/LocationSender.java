// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the location
// attachment sender. Attachments are not rebuilt: it keeps what it is given.
package com.layer.atlas.messagetypes.location;

import android.app.Activity;

import com.layer.atlas.messagetypes.AttachmentSender;

/**
 * Attachment entry for the current location.
 */
public class LocationSender extends AttachmentSender {
    private final Activity mActivity;

    public LocationSender(int titleResId, int iconResId, Activity activity) {
        super(titleResId, iconResId);
        mActivity = activity;
    }
}
