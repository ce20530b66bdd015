/*
 * Lists the quotes offered for one prescription, one row per Quote with a default avatar, the
 * pharmacy name and the offered price, recycling rows through a ViewHolder kept in the tag. The
 * discuss button opens MessagesListActivity with the adapter's prescription id, the quote's
 * pharmacist and the pharmacy name as title. Tapping the name opens MapsActivity with the
 * pharmacy.
 */
package com.galrilix.galrilix.listadapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.activities.BaseActivity;
import com.galrilix.galrilix.activities.MapsActivity;
import com.galrilix.galrilix.activities.PrescriptionDetailActivity;
import com.galrilix.galrilix.layer.MessagesListActivity;
import com.galrilix.galrilix.restservices.model.Pharmacy;
import com.galrilix.galrilix.restservices.model.Quote;
import com.galrilix.galrilix.restservices.model.User;
import com.galrilix.galrilix.utils.ImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class QuoteAdapter extends BaseAdapter {
    private BaseActivity mActivity;
    private ImageLoader mImageLoader;
    private List<Quote> mArrayList = new ArrayList<>();
    /**
     * Sent to the chat screen under the prescription extra key; it can be replaced after
     * construction through setPrescriptionId.
     */
    private String mPrescriptionId;

    public QuoteAdapter(BaseActivity activity, List<Quote> quoteList, ImageLoader imageLoader,
                        String prescriptionId) {
        mActivity = activity;
        mArrayList = quoteList;
        mImageLoader = imageLoader;
        mPrescriptionId = prescriptionId;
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
        Quote item = mArrayList.get(position);
        // Captured as finals for the listeners below; each quote must carry a pharmacy, because
        // its name is read right away.
        final Pharmacy pharmacy = item.getPharmacy();
        final User pharmacist = item.getPharmacist();
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.pharmacy_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = convertView.findViewById(R.id.pharmacy_avatar);
            viewHolder.name = convertView.findViewById(R.id.pharmacy_name);
            viewHolder.price = convertView.findViewById(R.id.text_price);
            viewHolder.discuss = convertView.findViewById(R.id.btn_discuss);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reset to the default drawable on every bind, so a recycled row never keeps another
        // avatar; no image is loaded through mImageLoader here.
        viewHolder.avatar.setImageResource(R.drawable.ic_default_avatar);
        viewHolder.name.setText(pharmacy.getName());

        // Show the offered price, or a waiting text while no price is set
        String text = item.getPrice();
        // Only a null price selects the waiting text; any other string, an empty one included,
        // goes to parseDouble, and e.g. "150000" is shown as "150,000" in a US locale.
        if (text == null) {
            viewHolder.price.setText(R.string.txt_waiting_price);
        } else {
            viewHolder.price.setText(mActivity.getString(R.string.txt_price_offer,
                NumberFormat.getIntegerInstance().format(Double.parseDouble(item.getPrice()))));
        }

        // Listeners are set on each bind so a recycled row opens the chat and the map for its
        // current quote.
        viewHolder.discuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MessagesListActivity.class);
                intent.putExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION, mPrescriptionId);
                intent.putExtra("com.galrilix.activities.EXTRA_USER", pharmacist);
                intent.putExtra(MessagesListActivity.EXTRA_TITLE, pharmacy.getName());
                mActivity.startActivity(intent);
            }
        });

        viewHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, MapsActivity.class);
                intent.putExtra(MapsActivity.EXTRA_PHARMACY, pharmacy);
                mActivity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * The discuss listener reads mPrescriptionId when tapped rather than when bound, so rows
     * already on screen pick up the new id.
     */
    public void setPrescriptionId(String prescriptionId) {
        mPrescriptionId = prescriptionId;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView price;
        Button discuss;
    }
}
