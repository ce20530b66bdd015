// Stand-in for Layer's Atlas UI library (com.layer.atlas), which is not served: the location
// message cell factory. Location messages are not rebuilt: it keeps what it is given.
package com.layer.atlas.messagetypes.location;

import android.content.Context;

import com.layer.atlas.messagetypes.AtlasCellFactory;
import com.squareup.picasso.Picasso;

/**
 * Cells for location messages.
 */
public class LocationCellFactory extends AtlasCellFactory {
    private final Context mContext;
    private final Picasso mPicasso;

    public LocationCellFactory(Context context, Picasso picasso) {
        mContext = context;
        mPicasso = picasso;
    }
}
