/*
 * Covers the product encyclopedia (category grid, keyword search, detail page), the favourites and
 * footprints screens, and a scene tile on the home tab. Helpers from Screens, ServiceScreensTest
 * and CoreTabsTest open screens and read their texts and rows. Favourites are seeded in the
 * Backend's "collects"; footprints are seeded straight into the local database helpers. cells
 * renders every adapter item into a fresh view and collects one child's text, so it sees all items
 * whatever is laid out. next takes the next started activity and checks its class and "id" extra
 * together.
 */
package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.*;
import static com.selnolin.yiteli.activity.ServiceScreensTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.db.*;
import com.selnolin.yiteli.domin.*;
import com.selnolin.yiteli.fragment.CoreTabsTest;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaikeCollectsTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        logIn(backend, "1");
    }

    static List<String> cells(AdapterView<?> v, int id) {
        List<String> texts = new ArrayList<>();
        // Until data loads the adapter is null and the result is empty, so waits on cells just
        // keep polling; a null convertView makes getView build a new view each time.
        for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
            texts.add(text(v.getAdapter().getView(i, null, v), id));
        }
        return texts;
    }

    static Intent next(Activity a, Class<?> screen, String id) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Class name and id are compared as one string, so a failure shows both.
        assertEquals(screen.getName() + " " + id, i.getComponent().getClassName() + " " + i.getStringExtra("id"));
        return i;
    }

    @Test
    public void encyclopediaByCategoryAndKeywordAnEntryKeptCollectedAndLeadingToItsGoods() {
        // Entry 9 is not in the Backend; its go-to-goods touch starts nothing, neither while the
        // request is pending nor after the refusal.
        ProductBaiKeDetailActivity gone = open(ProductBaiKeDetailActivity.class, new Intent().putExtra("id", "9"));
        touch(gone.findViewById(R.id.lay_goGoods)); // before the reply, then after its refusal
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        touch(gone.findViewById(R.id.lay_goGoods));
        assertNull(shadowOf(gone).getNextStartedActivity());
        ShangPinBaiKeActivity a = open(ShangPinBaiKeActivity.class, null);
        AdapterView<?> g = a.findViewById(R.id.shangpin_baike_gridview);
        waitFor(() -> cells(g, R.id.baoke_name).equals(asList("冲击钻与电钻的区别", "角磨机的种类")));
        a.findViewById(R.id.baike_btn_search).performClick();
        assertEquals("搜索关键字为空", ShadowToast.getTextOfLatestToast());
        EditText key = a.findViewById(R.id.baike_et_key);
        key.setText("角磨");
        a.findViewById(R.id.baike_btn_search).performClick();
        waitFor(() -> cells(g, R.id.baoke_name).equals(asList("角磨机的种类")));
        // Two clicks on the same entry leave a single record in the local encyclopedia table, as
        // the size 1 below shows.
        g.performItemClick(null, 0, 0);
        g.performItemClick(null, 0, 0);
        List<ProductBaikeM.ProductBaikeInfo> kept = new ShangPinBaiKeDbHelper(a).queryAll();
        assertEquals("1 角磨机的种类", kept.size() + " " + kept.get(0).getTitle());
        // The detail screen is built from the intent the click started, for entry 2.
        ProductBaiKeDetailActivity d = open(ProductBaiKeDetailActivity.class, next(a, ProductBaiKeDetailActivity.class, "2"));
        key.setText("");
        // Clearing the keyword brings back both entries; choosing category row 2 then empties the
        // grid and shows the hint.
        waitFor(() -> cells(g, R.id.baoke_name).size() == 2);
        ((AdapterView<?>) a.findViewById(R.id.shangpin_baike_listview)).performItemClick(null, 2, 0);
        waitFor(() -> cells(g, R.id.baoke_name).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_tishi_baike).getVisibility());

        // The detail's web content loads asynchronously, so the wait looks for a phrase of entry
        // 2's text.
        waitFor(() -> page(d, R.id.web_content).contains("按片径分"));
        touch(d.findViewById(R.id.lay_shoucang));
        waitForToast("收藏成功");
        touch(d.findViewById(R.id.lay_goGoods));
        next(d, ProductDetailActivity.class, "2");
    }

    /**
     * Tapping a row's menu asks 确定取消收藏吗; only the confirm button removes the favourite.
     */
    private static void remove(View row) {
        row.findViewById(R.id.ll_menu).performClick();
        assertEquals("确定取消收藏吗", text(ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog), R.id.text_dialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
    }

    @Test
    public void favouritesByTabOpenTheirScreensAndAreRemoved() {
        // Four favourites of user 1: two goods (type 0), one of type 1 and one of type 2, split
        // across the three tabs.
        backend.list("collects").addAll(JsonParser.parseString("[{scid:1,uid:1,type:0,typeid:1},{scid:2,uid:1,type:0,typeid:2},"
                + "{scid:3,uid:1,type:1,typeid:3},{scid:4,uid:1,type:2,typeid:1}]").getAsJsonArray());
        MyShouChangActivity a = open(MyShouChangActivity.class, null);
        ListView lv = list(a, R.id.shouchang_good);
        waitFor(() -> texts(lv, R.id.taozhuang_name).equals(asList("博世冲击钻", "牧田角磨机")));
        lv.performItemClick(null, 2, 0); // row 0 is the pull header
        next(a, ProductDetailActivity.class, "2");
        Adapter goods = CoreTabsTest.rows(lv);
        remove(goods.getView(0, goods.getView(1, null, lv), lv)); // a row made for the second, reused for the first
        waitFor(() -> texts(lv, R.id.taozhuang_name).equals(asList("牧田角磨机")));

        a.findViewById(R.id.shouchang_tv2).performClick();
        waitFor(() -> rows(lv).get(0).findViewById(R.id.product_name) != null);
        assertEquals(asList("扳手使用视频"), texts(lv, R.id.product_name));
        lv.performItemClick(null, 1, 0);
        // The type 1 favourite opens the solution detail for id 3 with type 2 in the extras.
        assertEquals(2, next(a, JieJueFangAnDetailActivity.class, "3").getIntExtra("type", 0));
        a.findViewById(R.id.shouchang_tv3).performClick();
        // Rows left from the previous tab may still be laid out, so the wait holds until every row
        // has the encyclopedia name view.
        waitFor(() -> rows(lv).stream().allMatch(r -> r.findViewById(R.id.taozhuang_name) != null)
                && texts(lv, R.id.taozhuang_name).equals(asList("(商品百科)冲击钻与电钻的区别")));
        lv.performItemClick(null, 1, 0);
        next(a, ProductBaiKeDetailActivity.class, "1");
        remove(rows(lv).get(0));
        // Removing the last favourite toasts 已取消 and then 暂无数据, leaving no rows.
        waitForToast("暂无数据");
        assertTrue(ShadowToast.showedToast("已取消"));
        assertEquals(0, rows(lv).size());
    }

    @Test
    public void footprintsByTabOpenTheirScreens() {
        Gson gson = new Gson();
        Context c = RuntimeEnvironment.getApplication();
        // Footprints are read from these local tables, not the Backend, so they are written
        // directly.
        ProductDbHelper goods = new ProductDbHelper(c);
        goods.create(gson.fromJson("{gid:1,name:博世冲击钻,minp:299}", ProductDetailM.ProductDetailInfo.class));
        goods.create(gson.fromJson("{gid:2,name:牧田角磨机,minp:399}", ProductDetailM.ProductDetailInfo.class));
        new JiShuDbHelper(c).create(gson.fromJson("{id:3,type:1,title:扳手使用视频}", JiShuZhiDaoM.JiShuZhiDaiInfo.class));
        new ShangPinBaiKeDbHelper(c).create(gson.fromJson("{id:1,title:冲击钻与电钻的区别}", ProductBaikeM.ProductBaikeInfo.class));

        MyZuJiActivity a = open(MyZuJiActivity.class, null);
        ListView lv = list(a, R.id.shouchang_good);
        // The heading counts the two stored products.
        assertEquals("历史商品浏览记录(2)", text(a, R.id.history_zuji));
        assertEquals(asList("299", "399"), texts(lv, R.id.taozhuang_price));
        // Row 0 is the pull header, so position 2 is the second product.
        lv.performItemClick(null, 2, 0);
        next(a, ProductDetailActivity.class, "2");
        a.findViewById(R.id.shouchang_tv2).performClick();
        assertEquals(asList("扳手使用视频"), texts(lv, R.id.product_name));
        lv.performItemClick(null, 1, 0);
        assertEquals(2, next(a, JieJueFangAnDetailActivity.class, "3").getIntExtra("type", 0));
        a.findViewById(R.id.shouchang_tv3).performClick();
        lv.performItemClick(null, 1, 0);
        next(a, ProductBaiKeDetailActivity.class, "1");
    }

    @Test
    public void aSceneTileOnTheHomeTabShowsTheSceneAndItsJobs() {
        MainActivity m = open(MainActivity.class, null);
        AdapterView<?> scenes = m.findViewById(R.id.lay2_gridview);
        // The home tab loads its scene tiles asynchronously; tile 1 opens scene 2.
        waitFor(() -> scenes.getAdapter() != null && scenes.getAdapter().getCount() == 2);
        scenes.performItemClick(null, 1, 0);
        WorkSortActivity w = open(WorkSortActivity.class, next(m, WorkSortActivity.class, "2"));
        assertEquals("汽车维修 汽修门店的工具", text(w, R.id.worksort_name) + " " + text(w, R.id.worksort_desc));
        AdapterView<?> jobs = w.findViewById(R.id.worksort_listview);
        waitFor(() -> cells(jobs, R.id.sort_text1).equals(asList("机修工", "钣金工")));
        jobs.performItemClick(null, 1, 0);
        // A freshly built view shows the tapped job in white, so the chosen position is kept by
        // the adapter, not only in the tapped view.
        TextView tapped = jobs.getAdapter().getView(1, null, jobs).findViewById(R.id.sort_text1);
        assertEquals(w.getResources().getColor(R.color.White), tapped.getCurrentTextColor());
    }
}
