// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the camera photo
// attachment sender. Attachments are not rebuilt: it keeps what it is given.
package com.layer.atlas.messagetypes.threepartimage;

import android.app.Activity;

import com.layer.atlas.messagetypes.AttachmentSender;

/**
 * Attachment entry for a photo taken with the camera.
 */
public class CameraSender extends AttachmentSender {
    private final Activity mActivity;

    public CameraSender(int titleResId, int iconResId, Activity activity) {
        super(titleResId, iconResId);
        mActivity = activity;
    }
}
