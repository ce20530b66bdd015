package com.galrilix.galrilix.layer;

import android.os.Bundle;
import android.support.annotation.LayoutRes;

import com.galrilix.galrilix.activities.BaseLayerInitActivity;

/**
 * A chat screen with the given layout. Subclasses register the two listeners on the Layer client;
 * finishWork() runs once the client is connected and authenticated (after the sync when the user
 * has history), and after a failure.
 */
public abstract class BaseLayerActivity extends BaseLayerInitActivity {
    private final int mLayoutResId;

    protected BaseLayerActivity(@LayoutRes int layoutResId) {
        mLayoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutResId);
    }

    /**
     * Called on the main thread.
     */
    @Override
    protected abstract void finishWork();
}
