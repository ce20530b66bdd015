/*
 * Shows each Prescription as a list row with a thumbnail, a status stamp, a relative update time
 * and a notification marker, reusing recycled rows through a ViewHolder kept in the row's tag. The
 * thumbnail URL is chosen inside a Runnable posted to the image view and handed to the shared
 * ImageLoader together with the row's progress bar. Tapping a row clears the item's notification
 * flag, hides the marker and opens PrescriptionDetailActivity with the whole Prescription as an
 * extra.
 */
package com.galrilix.galrilix.listadapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.activities.BaseActivity;
import com.galrilix.galrilix.activities.PrescriptionDetailActivity;
import com.galrilix.galrilix.restservices.model.Prescription;
import com.galrilix.galrilix.utils.ImageLoader;
import com.galrilix.galrilix.utils.Utils;
import com.galrilix.galrilix.widgets.FitXCropYImageView;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionAdapter extends BaseAdapter {
    private BaseActivity mActivity;
    /**
     * Supplied by the caller and used for every row's image load, with that row's progress bar
     * passed along.
     */
    private ImageLoader mImageLoader;
    private List<Prescription> mArrayList = new ArrayList<>();

    public PrescriptionAdapter(BaseActivity activity, List<Prescription> receiptList,
                               ImageLoader imageLoader) {
        mActivity = activity;
        mArrayList = receiptList;
        mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Prescription item = mArrayList.get(position);
        ViewHolder viewHolder;
        // Inflates and caches the five child views only when no recycled row is given; a recycled
        // row already carries its holder in the tag.
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.prescription_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.img_receipt);
            viewHolder.statusView = convertView.findViewById(R.id.img_status);
            viewHolder.timeView = convertView.findViewById(R.id.text_time);
            viewHolder.progressBar = convertView.findViewById(R.id.loading_indicator);
            viewHolder.notificationView = convertView.findViewById(R.id.notification);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A final copy so the posted Runnable and the click listener can reach the holder.
        final ViewHolder finalHolder = viewHolder;
        // Posting queues the URL choice and image load on the view's message queue, so they run
        // after this getView call returns rather than inside it.
        viewHolder.imageView.post(new Runnable() {
            @Override
            public void run() {
                String url;
                try {
                    // Prefers the 500 size, then the default size, then a URL built by Utils from
                    // the item's image field; e.g. an empty 500 size with a non-empty default size
                    // uses the default size.
                    if (TextUtils.isEmpty(item.getMedia().getSizes().getSize500())) {
                        if (TextUtils.isEmpty(item.getMedia().getSizes().getDefaultSize())) {
                            url = Utils.getPrescriptionImageUrl(item.getImage());
                        } else {
                            url = item.getMedia().getSizes().getDefaultSize();
                        }
                    } else {
                        url = item.getMedia().getSizes().getSize500();
                    }
                } catch (NullPointerException e) {
                    url = Utils.getPrescriptionImageUrl(item.getImage());
                }
                mImageLoader.loadImage(url, finalHolder.imageView, finalHolder.progressBar);
            }
        });

        String status = item.getStatus();
        // Only these three statuses, compared ignoring case, get a stamp; any other value, null
        // included, clears the image so a recycled row does not keep a stale stamp.
        if ("not_prescription".equalsIgnoreCase(status)) {
            viewHolder.statusView.setImageResource(R.drawable.stamp_invalid);
        } else if ("blurry".equalsIgnoreCase(status)) {
            viewHolder.statusView.setImageResource(R.drawable.stamp_blurry);
        } else if ("cant_read".equalsIgnoreCase(status)) {
            viewHolder.statusView.setImageResource(R.drawable.stamp_cant_read);
        } else {
            viewHolder.statusView.setImageBitmap(null);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag on the model as well as hiding the view keeps the marker
                // hidden when this row is bound again, since its visibility below is set from
                // hasNotification.
                item.setHasNotification(false);
                finalHolder.notificationView.setVisibility(View.GONE);
                Intent intent = new Intent(mActivity, PrescriptionDetailActivity.class);
                intent.putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION, item);
                mActivity.startActivity(intent);
            }
        });

        viewHolder.timeView.setText(Utils.timeResolver(mActivity, item.getUpdatedAt()));
        // Visibility is set in both branches because a recycled row may still show the previous
        // item's marker.
        if (item.hasNotification()) {
            viewHolder.notificationView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.notificationView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        FitXCropYImageView imageView;
        ImageView statusView;
        TextView timeView;
        ProgressBar progressBar;
        ImageView notificationView;
    }
}
