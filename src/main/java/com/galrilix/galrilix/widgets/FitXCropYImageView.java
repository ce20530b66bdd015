package com.galrilix.galrilix.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class FitXCropYImageView extends ImageView {

    public FitXCropYImageView(Context context) {
        super(context);
    }

    public FitXCropYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitXCropYImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FitXCropYImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // These sizes are 0 before layout, so the bitmap is then set without cropping.
        final int parentWidth = getMeasuredWidth();
        final int parentHeight = getMeasuredHeight();
        // Uses integer math before the float conversion. For example, an 800x1200 bitmap in a
        // 400-wide view gives 600.
        final float bmResizeHeight = bm.getHeight() * parentWidth / bm.getWidth();

        if (bmResizeHeight <= parentHeight) {
            // No need to crop the image
            super.setImageBitmap(bm);

        } else {
            final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    37, getResources().getDisplayMetrics());
            // Shows the bitmap uncropped if a window starting 37dp above the middle would run past
            // the bottom.
            if ((bmResizeHeight / 2.0f) - margin + parentHeight > bmResizeHeight) {
                super.setImageBitmap(bm);

            } else {
                // Resize bitmap to (parentWidth x bmResizeHeight)
                final Bitmap scaleBm = Bitmap.createScaledBitmap(bm, parentWidth, (int) bmResizeHeight, false);

                // With a height of 600, a view height of 300 and a 37px margin, this keeps rows
                // 263 to 562. A bitmap shorter than twice the margin is kept from its top row.
                Bitmap finalBm = Bitmap.createBitmap(scaleBm, 0, Math.max(0, (int) (bmResizeHeight / 2.0f) - margin),
                        parentWidth, parentHeight);

                super.setImageBitmap(finalBm);
            }
        }

    }
}
