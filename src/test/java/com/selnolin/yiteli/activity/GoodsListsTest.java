package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static com.selnolin.yiteli.activity.ShopFlowTest.loaded;
import static com.selnolin.yiteli.activity.ShopFlowTest.open;
import static com.selnolin.yiteli.activity.ShopFlowTest.text;
import static com.selnolin.yiteli.fragment.CoreTabsTest.rows;
import static com.selnolin.yiteli.fragment.CoreTabsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.share.Params;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The banner's goods and the special prices, both reached from the home tab, and the daily picks. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListsTest {

    @Before
    public void start() throws Exception {
        Backend.start();
        Params.IndexTag = 1;
    }

    @Test
    public void theHomeBannerAndSpecialPricesOpenTheirGoods() {
        MainActivity m = open(MainActivity.class, null);
        ViewPager banner = m.findViewById(R.id.view_pager);
        waitFor(() -> banner.getAdapter() != null);
        ((View) banner.getAdapter().instantiateItem(banner, 3)).performClick();
        BannerListActivity b = open(BannerListActivity.class, shadowOf(m).getNextStartedActivity());
        ListView goods = b.findViewById(R.id.banner_listview);
        waitFor(() -> texts(goods, R.id.product_name).equals("世达扳手套装 世达螺丝刀"));
        goods.performItemClick(null, 1, 1);
        assertEquals("4", shadowOf(b).getNextStartedActivity().getStringExtra("id"));

        m.findViewById(R.id.lay_taozhuang2_relative).performClick();
        TeJiaProductListActivity t = open(TeJiaProductListActivity.class, shadowOf(m).getNextStartedActivity());
        AdapterView<?> list = ((PullToRefreshListView) t.findViewById(R.id.lv_product)).getRefreshableView();
        waitFor(() -> texts(list, R.id.product_name).equals("博世电钻"));
        assertEquals("￥699", texts(list, R.id.product_price1));
        list.performItemClick(null, 1, 1);
        ProductDetailActivity d = open(ProductDetailActivity.class, shadowOf(t).getNextStartedActivity());
        loaded();
        assertEquals("499 原价：699", text(d, R.id.tv_price2) + " " + text(d, R.id.tv_kuaidi) + text(d, R.id.tv_kuaidi_fei));

        // The filter header asks for one kind, here the brand, and lists that brand's special prices.
        t.findViewById(R.id.toubu_saixuan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent filter = shadowOf(t).getNextStartedActivity();
        assertEquals(1, filter.getIntExtra("flag", -1));
        shadowOf(t).receiveResult(filter, 13, new Intent().putExtra("flag", 1).putExtra("id", "3"));
        waitForToast("暂无数据");
        assertEquals(0, rows(list).getCount());
    }

    @Test
    public void theDailyPicksShowGoodsAndArticlesByTab() {
        EveryDayTuiJianActivity a = open(EveryDayTuiJianActivity.class, null);
        ListView goods = a.findViewById(R.id.tuijian_listview), articles = a.findViewById(R.id.tuijian2_listview);
        waitFor(() -> articles.getAdapter() != null);
        assertEquals("博世冲击钻 世达扳手套装 博世电钻 8", texts(goods, R.id.product_name) + " " + articles.getVisibility());
        a.findViewById(R.id.faan_tv).performClick();
        assertEquals(View.VISIBLE, articles.getVisibility());
        goods.performItemClick(null, 2, 2);
        assertEquals("5", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
    }
}
