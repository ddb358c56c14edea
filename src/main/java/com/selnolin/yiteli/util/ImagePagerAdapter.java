package com.selnolin.yiteli.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.activity.BannerListActivity;
import com.selnolin.yiteli.domin.BannerM;
import com.selnolin.yiteli.share.HttpIp;

import java.util.List;

/**
 * Pages of the home banner: each page is an image loaded from HttpIp.Ip plus the banner's image
 * path, and a tap on it opens BannerListActivity with the banner's id as the "id" extra. With
 * infinite loop on, the count is Integer.MAX_VALUE and page n shows banner n % size, so the list
 * must not be empty.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<BannerM.BannerInfo> mList;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<BannerM.BannerInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Turns the endless paging on or off, and returns this adapter.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerM.BannerInfo info = mList.get(position % mList.size());
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getImage(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BannerListActivity.class);
                intent.putExtra("id", info.getId());
                mContext.startActivity(intent);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
