// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the single-part image
// message cell factory. Image messages are not rebuilt: it keeps what it is given.
package com.layer.atlas.messagetypes.singlepartimage;

import android.app.Activity;

import com.layer.atlas.messagetypes.AtlasCellFactory;
import com.layer.sdk.LayerClient;
import com.squareup.picasso.Picasso;

/**
 * Cells for single-part image messages.
 */
public class SinglePartImageCellFactory extends AtlasCellFactory {
    private final Activity mActivity;
    private final LayerClient mLayerClient;
    private final Picasso mPicasso;

    public SinglePartImageCellFactory(Activity activity, LayerClient layerClient, Picasso picasso) {
        mActivity = activity;
        mLayerClient = layerClient;
        mPicasso = picasso;
    }
}
