package com.talnovex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.AddressM;

import java.util.ArrayList;

/**
 * Lists region names for the address picker. The list is expected to be sorted by sort letter
 * already; the first row of each letter shows that letter as a header above the name, and the
 * other rows hide it.
 */
public class SortAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<AddressM.AddressInfo> mList;

    public SortAdapter(Context context, ArrayList<AddressM.AddressInfo> list) {
        this.mContext = context;
        // The list is held as given, not copied; changes to it show once notifyDataSetChanged is
        // called.
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AddressM.AddressInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, so every field set below must be set for every row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_sort_address, parent, false);
        }
        TextView tv_catalog = (TextView) convertView.findViewById(R.id.catalog);
        TextView tv_title = (TextView) convertView.findViewById(R.id.title);
        AddressM.AddressInfo info = mList.get(position);
        // Compared with the row above: for letters A, A, B the header shows on rows 0 and 2. A
        // null sort letter throws in that comparison.
        String letter = info.getSortLetters();
        // Both branches set visibility because a recycled convertView keeps the previous row's.
        if (position == 0 || !letter.equals(mList.get(position - 1).getSortLetters())) {
            tv_catalog.setVisibility(View.VISIBLE);
            tv_catalog.setText(letter);
        } else {
            tv_catalog.setVisibility(View.GONE);
        }
        tv_title.setText(info.getName());
        return convertView;
    }
}
