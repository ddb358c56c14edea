/*
 * Adapter that shows the names of WortSortInfo items as item_sort_left rows, with a divider under
 * every row except the last. Selection is read from the caller's itemClick list on every getView
 * call. The adapter keeps that list reference, so when the caller changes an entry and refreshes,
 * the row colors change too.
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
import com.selnolin.yiteli.domin.WortSortInfo;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListView2Adapter extends BaseAdapter {

    private Context mContext;
    private List<WortSortInfo> mTextList;
    private ImageLoader mImageLoader;
    /**
     * Parallel to mTextList: 0 means the row is not selected, any other value means selected. It
     * must be at least as long as the name list.
     */
    private ArrayList<Integer> itemClick;

    public HorizontalListView2Adapter(Context context, List<WortSortInfo> list,ArrayList<Integer> itemClick) {
        this.mContext = context;
        this.mTextList = list;
        this.itemClick=itemClick;
        this.mImageLoader = new ImageLoader(mContext);
    }

    @Override
    public int getCount() {
    	return mTextList.size();
    }

    @Override
    public WortSortInfo getItem(int position) {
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
        tv_name.setText(mTextList.get(position).getName());
        // Both branches set both the background and the text color, so a recycled view never keeps
        // the previous row's look.
        if (itemClick.get(position)==0) {
			tv_name.setBackgroundColor(mContext.getResources().getColor(R.color.White));
			tv_name.setTextColor(mContext.getResources().getColor(R.color.tv_gray));
		}else {
			tv_name.setBackgroundColor(mContext.getResources().getColor(R.color.App_Oragen));
			tv_name.setTextColor(mContext.getResources().getColor(R.color.White));
		}
        
        // With three names, rows 0 and 1 show the line and row 2 hides it.
        if (position<mTextList.size()-1) {
			line.setVisibility(View.VISIBLE);
		}else {
			line.setVisibility(View.GONE);
		}

        return convertView;
    }

}
