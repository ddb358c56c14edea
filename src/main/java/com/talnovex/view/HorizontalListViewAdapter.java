/*
 * Adapter that shows plain strings as item_sort_left rows, with no selection colors. Every row
 * except the last shows the item_line divider.
 */
package com.talnovex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.selnolin.yiteli.R;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mTextList;
    private ImageLoader mImageLoader;

    public HorizontalListViewAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        this.mTextList = list;
        this.mImageLoader = new ImageLoader(mContext);
    }

    @Override
    public int getCount() {
        return mTextList.size();
    }

    @Override
    public String getItem(int position) {
        return mTextList == null ? null : mTextList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_left, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.sort_text1);
        TextView line = (TextView) convertView.findViewById(R.id.item_line);
        
        // The string itself is the row label; no field lookup is needed.
        tv_name.setText(mTextList.get(position));
      
        // Example: for a one-item list, position 0 equals size minus 1, so that row has no
        // divider.
        if (position<mTextList.size()-1) {
			line.setVisibility(View.VISIBLE);
		}else {
			line.setVisibility(View.GONE);
		}

        return convertView;
    }

}
