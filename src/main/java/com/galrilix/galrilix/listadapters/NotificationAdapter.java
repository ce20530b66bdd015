package com.galrilix.galrilix.listadapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.activities.BaseActivity;
import com.galrilix.galrilix.activities.PrescriptionDetailActivity;
import com.galrilix.galrilix.restservices.model.Notification;
import com.galrilix.galrilix.utils.Utils;

import java.util.List;

/**
 * Binds each Notification to a row with its text and time. A tap opens the prescription it names.
 */
public class NotificationAdapter extends BaseAdapter {
    private BaseActivity mActivity;
    private List<Notification> mArrayList;

    public NotificationAdapter(BaseActivity activity, List<Notification> notificationList) {
        mActivity = activity;
        mArrayList = notificationList;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Notification item = mArrayList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_notification, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.messageView = convertView.findViewById(R.id.text_message);
            viewHolder.timeView = convertView.findViewById(R.id.text_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.messageView.setText(item.getMessage());
        // A notification without a time shows none.
        viewHolder.timeView.setText(item.getCreatedAt() == null ? null : Utils.timeResolver(mActivity, item.getCreatedAt()));

        // The detail screen loads the prescription by its id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PrescriptionDetailActivity.class);
                intent.putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_ID, item.getPrescriptionId());
                mActivity.startActivity(intent);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView messageView;
        TextView timeView;
    }
}
