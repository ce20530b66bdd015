// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the three-part image
// message cell factory. Image messages are not rebuilt: it keeps what it is given.
package com.layer.atlas.messagetypes.threepartimage;

import android.app.Activity;

import com.layer.atlas.messagetypes.AtlasCellFactory;
import com.layer.sdk.LayerClient;
import com.squareup.picasso.Picasso;

/**
 * Cells for three-part image messages.
 */
public class ThreePartImageCellFactory extends AtlasCellFactory {
    private final Activity mActivity;
    private final LayerClient mLayerClient;
    private final Picasso mPicasso;

    public ThreePartImageCellFactory(Activity activity, LayerClient layerClient, Picasso picasso) {
        mActivity = activity;
        mLayerClient = layerClient;
        mPicasso = picasso;
    }
}
