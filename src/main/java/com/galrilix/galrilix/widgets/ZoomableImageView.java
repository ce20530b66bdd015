package com.galrilix.galrilix.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch, around the fingers, from the size its layout scale type
 * gives up to MAX_SCALE times that.
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector mScaleDetector;
    private final ScaleType mFitScaleType;
    private final Matrix mMatrix = new Matrix();

    /**
     * The zoom on top of the fitted image: 1 is the fitted size.
     */
    private float mScale = 1f;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFitScaleType = getScaleType();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                if (scale == 1f) {
                    // Back at the fitted size: let the layout's scale type place the image again
                    setScaleType(mFitScaleType);
                } else {
                    if (getScaleType() != ScaleType.MATRIX) {
                        // The first zoom starts from the image as the fitted scale type draws it
                        mMatrix.set(getImageMatrix());
                        setScaleType(ScaleType.MATRIX);
                    }
                    mMatrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(mMatrix);
                }
                mScale = scale;
                return true;
            }

        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        return true;
    }

}
