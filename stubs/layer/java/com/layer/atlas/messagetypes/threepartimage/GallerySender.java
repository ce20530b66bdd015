// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the gallery photo
// attachment sender. Attachments are not rebuilt: it keeps what it is given.
package com.layer.atlas.messagetypes.threepartimage;

import android.app.Activity;

import com.layer.atlas.messagetypes.AttachmentSender;

/**
 * Attachment entry for a photo picked from the gallery.
 */
public class GallerySender extends AttachmentSender {
    private final Activity mActivity;

    public GallerySender(int titleResId, int iconResId, Activity activity) {
        super(titleResId, iconResId);
        mActivity = activity;
    }
}
