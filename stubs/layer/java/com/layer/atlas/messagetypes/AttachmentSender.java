// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the base of the
// composer's attachment senders. Attachments are not rebuilt: the senders keep what they are given.
package com.layer.atlas.messagetypes;

/**
 * An attachment menu entry of the composer.
 */
public abstract class AttachmentSender extends MessageSender {
    private final int mTitleResId;
    private final int mIconResId;

    protected AttachmentSender(int titleResId, int iconResId) {
        mTitleResId = titleResId;
        mIconResId = iconResId;
    }
}
