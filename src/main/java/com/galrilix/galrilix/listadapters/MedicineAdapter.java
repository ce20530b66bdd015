/*
 * Binds a list of Medicine records to list rows, one row per entry, showing name, quantity with
 * unit, note and best unit price. getView reuses recycled rows through a ViewHolder stored in the
 * row's tag, so each call rewrites every text field and the click listener for the current item.
 * Tapping a row opens MedicineDetailActivity with the linked medicine's id, or shows a short toast
 * when the entry has no linked medicine.
 */
package com.galrilix.galrilix.listadapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.galrilix.R;
import com.galrilix.galrilix.activities.BaseActivity;
import com.galrilix.galrilix.activities.MedicineDetailActivity;
import com.galrilix.galrilix.restservices.model.Medicine;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MedicineAdapter extends BaseAdapter {
    private BaseActivity mActivity;
    /**
     * After the constructor runs this holds the caller's list by reference, so the caller's later
     * changes to that list are what getCount and getView read; the initial empty list is replaced.
     */
    private List<Medicine> mArrayList = new ArrayList<>();
    public MedicineAdapter(BaseActivity activity, List<Medicine> medicines) {
        mActivity = activity;
        mArrayList = medicines;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads entries straight from the list instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Medicine item = mArrayList.get(position);
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // four text views are looked up once and cached in the tag; a recycled row reuses the
        // cached holder.
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.medicine_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.medicine_name);
            viewHolder.quantity = convertView.findViewById(R.id.medicine_quantity);
            viewHolder.instruction = convertView.findViewById(R.id.medicine_instruction);
            viewHolder.price = convertView.findViewById(R.id.medicine_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(item.getName());
        // A new listener is set on each bind because a recycled row would otherwise keep the
        // previous item's listener and open the wrong medicine.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getMedicine() == null) {
                    Toast.makeText(mActivity, "Hiện chúng tôi chưa có dữ liệu về " +
                        "thuốc này.\nChúng tôi sẽ cập nhật sớm nhất có thể.", Toast.LENGTH_SHORT)
                        .show();
                } else {
                    Intent intent = new Intent(mActivity, MedicineDetailActivity.class);
                    intent.putExtra(MedicineDetailActivity.MEDICINE_ID_EXTRA, item.getMedicine().getId());
                    mActivity.startActivity(intent);
                }
            }
        });

        // Joins quantity and unit with a space, e.g. quantity 10 and unit "tablet" give "10
        // tablet".
        String quantityAndUnit = item.getQuantity() + " " + item.getUnit();
        viewHolder.quantity.setText(quantityAndUnit);
        viewHolder.instruction.setText(item.getNote());

        // An empty or null best unit price shows the waiting text; otherwise the string is parsed
        // as a double, formatted as a whole number in the default locale and placed with the unit
        // into the price template, e.g. "12500" becomes "12,500" in a US locale. A non-numeric
        // string makes parseDouble throw.
        if (TextUtils.isEmpty(item.getBestUnitPrice())) {
            viewHolder.price.setText(R.string.txt_waiting_price);
        } else {
            viewHolder.price.setText(mActivity.getString(R.string.txt_price_unit,
                NumberFormat.getIntegerInstance().format(Double.parseDouble(item.getBestUnitPrice())),
                item.getUnit()));
        }
        return convertView;
    }

    /**
     * Caches the row's text views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView instruction;
        TextView name;
        TextView price;
        TextView quantity;
    }
}
