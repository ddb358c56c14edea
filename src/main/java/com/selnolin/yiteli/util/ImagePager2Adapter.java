package com.selnolin.yiteli.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.share.HttpIp;

import java.util.List;

/**
 * Pages of a goods image carousel: each page is an image loaded from HttpIp.Ip plus one of the
 * given relative paths. Pages do not react to taps. With infinite loop on, the count is
 * Integer.MAX_VALUE and page n shows path n % size, so the list must not be empty. The home
 * banner (ImagePagerAdapter) pages this way too.
 */
public class ImagePager2Adapter extends PagerAdapter {

    private Context mContext;
    private List<String> mList;
    private boolean isInfiniteLoop;

    public ImagePager2Adapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Turns the endless paging on or off, and returns this adapter.
     */
    public ImagePager2Adapter setInfiniteLoop(boolean isInfiniteLoop) {
        // Returns this so the call can be chained after the constructor.
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages make the pager effectively endless.
        return isInfiniteLoop ? Integer.MAX_VALUE : mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The modulo maps any page to a path: with 3 paths, page 7 shows path 7 % 3 = 1.
        String path = mList.get(position % mList.size());
        ImageLoader.getInstance().displayImage(HttpIp.Ip + path, imageView);
        // The page is added here and removed in destroyItem, and isViewFromObject relies on the
        // view itself being returned.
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
