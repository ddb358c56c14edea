/*
 * Pages a list of banners through the parent adapter's image paging and adds a tap action to each
 * page. The constructor hands the banners' image paths to the parent. instantiateItem lets the
 * parent build and load the page, then attaches the banner at the same index.
 */
package com.selnolin.yiteli.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.selnolin.yiteli.activity.BannerListActivity;
import com.selnolin.yiteli.domin.BannerM;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the home banner: the banners' images, paged as ImagePager2Adapter pages its paths,
 * and a tap on a page opens BannerListActivity with the banner's id as the "id" extra.
 */
public class ImagePagerAdapter extends ImagePager2Adapter {

    private Context mContext;
    private List<BannerM.BannerInfo> mList;

    public ImagePagerAdapter(Context context, List<BannerM.BannerInfo> list) {
        // imagesOf is static because it runs inside the super(...) call, before this object may be
        // used. A null list throws NullPointerException there.
        super(context, imagesOf(list));
        this.mContext = context;
        this.mList = list;
    }

    private static List<String> imagesOf(List<BannerM.BannerInfo> list) {
        List<String> images = new ArrayList<String>();
        for (BannerM.BannerInfo info : list) {
            images.add(info.getImage());
        }
        return images;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = (View) super.instantiateItem(container, position);
        // This uses the same modulo as the parent, so a tap opens the banner whose image is shown;
        // for example, with 3 banners, position 7 uses index 1 for both.
        final BannerM.BannerInfo info = mList.get(position % mList.size());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BannerListActivity.class);
                intent.putExtra("id", info.getId());
                mContext.startActivity(intent);
            }
        });
        return page;
    }
}
