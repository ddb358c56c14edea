/*
 * Adapter that shows one logo image per CarInfo in item_xiadan_product rows and no text. Each call
 * to getView passes the ImageLoader a URL built from HttpIp.Ip and the car's logo path.
 */
package com.talnovex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.geniusgithub.lazyloaddemo.cache.ImageLoader;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CarInfo;
import com.selnolin.yiteli.share.HttpIp;

import java.util.List;

public class HorizontalListView4Adapter extends BaseAdapter {

    private Context mContext;
    private List<CarInfo> mTextList;
    private ImageLoader mImageLoader;

    public HorizontalListView4Adapter(Context context, List<CarInfo> list) {
        this.mContext = context;
        this.mTextList = list;
        this.mImageLoader = new ImageLoader(mContext);
    }

    @Override
    public int getCount() {
        return mTextList.size();
    }

    @Override
    public CarInfo getItem(int position) {
        return mTextList == null ? null : mTextList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_xiadan_product, null);
        }
        ImageView xiadan_img = (ImageView) convertView.findViewById(R.id.xiadan_img);
        // The logo path is appended directly after HttpIp.Ip, so it must already be in the form
        // that base expects. A reused convertView gets the new row's URL each time.
        mImageLoader.DisplayImage(HttpIp.Ip+mTextList.get(position).getLogo(), xiadan_img, false);
        return convertView;
    }

}
