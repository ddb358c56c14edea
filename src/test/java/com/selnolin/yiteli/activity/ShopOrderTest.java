/*
 * Exercises the coupon list and picker, the review of an order's goods, and the logistics screen,
 * all as user 1, who is logged in before each test. Orders are JSON objects added to the backend's
 * "orders" list. The review test reads status back from the same object after the screens act, so
 * the backend's writes show in it. choose rebuilds the coupon picker the way the order form calls
 * it; review fills and sends PublishedActivity.
 */
package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.logIn;
import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static com.selnolin.yiteli.fragment.CoreTabsTest.pullUp;
import static com.selnolin.yiteli.fragment.CoreTabsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.YouHuiJuanM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.util.NetUtils;

import backend.Backend;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Coupons, reviews and logistics of the user's orders. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        // A new backend and a fresh login before each test, so every request here is made as uid
        // 1.
        backend = Backend.start();
        logIn(backend, "1");
    }

    /** Ticks coupons in TYouHuiJuanActivity, as the order form hands them on, and confirms. */
    private static YouHuiJuanM.YouHuiJuanInfo choose(YouHuiJuanM coupons, int... ticks) {
        // The coupon data goes in under "tyhj", the key the picker reads.
        TYouHuiJuanActivity a = Robolectric.buildActivity(TYouHuiJuanActivity.class, new Intent().putExtra("tyhj", coupons.getData())).setup().get();
        ListView list = a.findViewById(R.id.tyhj_listview);
        for (int tick : ticks) {
            // Ticks are applied in the order given, so an index repeated ticks the same coupon
            // twice.
            list.getAdapter().getView(tick, null, list).findViewById(R.id.ck_tyhj).performClick();
        }
        a.findViewById(R.id.btn_tyhj).performClick();
        // Confirming answers with result code 9 and the chosen coupon under "yhj".
        assertEquals(9, shadowOf(a).getResultCode());
        return (YouHuiJuanM.YouHuiJuanInfo) shadowOf(a).getResultIntent().getSerializableExtra("yhj");
    }

    @Test
    public void couponsByStateAndTheOnesAnOrderMayUse() throws Exception {
        YouHuiJuanActivity a = Robolectric.buildActivity(YouHuiJuanActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.youhuijuan_listview)).getRefreshableView();
        // Header and footer views are subtracted, so 2 means two coupon rows.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        TextView used = a.findViewById(R.id.rb_youhuijuan_hasUse);
        // The used tab's label carries its count before it is opened.
        assertEquals("已使用(1)", used.getText().toString());
        used.performClick();
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        String base = HttpIp.Ip_Base;
        // Port 1 on loopback refuses the connection, so the pull-up's request fails; the finally
        // restores the base for the direct requests below.
        HttpIp.Ip_Base = "http://127.0.0.1:1/api/shop"; // a pull-up whose request fails
        try {
            pullUp(a.findViewById(R.id.youhuijuan_listview));
            // The progress dialog must close after the failure as well.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            HttpIp.Ip_Base = base;
        }
        // rows skips the header, so the single used coupon is still counted.
        assertEquals(1, rows(list).getCount()); // the rows shown stay

        // What the order form asks for goods worth 300 and 600: the coupons of minimum spend 200 and 500.
        Map<String, Object> ask = Map.of("action", "o_getordercoupons", "money", "300", "index1", "1", "uid", "1");
        // Posted straight through NetUtils at the restored base, bypassing the screens; for money
        // 300, only the coupon with minimum 200 qualifies.
        assertEquals(1, new Gson().fromJson(NetUtils.sendByClientPost(HttpIp.Ip_Base, ask), YouHuiJuanM.class).getData().size());
        ask = Map.of("action", "o_getordercoupons", "money", "600", "index1", "1", "uid", "1");
        YouHuiJuanM coupons = new Gson().fromJson(NetUtils.sendByClientPost(HttpIp.Ip_Base, ask), YouHuiJuanM.class);
        // Two different ticks still hand back a single coupon, the one with amount 50.
        assertEquals("50", choose(coupons, 0, 1).getLimit());
        // A second tick unticks: the order gets a coupon with no yid and no amount, i.e. none.
        YouHuiJuanM.YouHuiJuanInfo none = choose(coupons, 1, 1);
        // Both fields are null, and string concatenation prints each as "null".
        assertEquals("null null", none.getYid() + " " + none.getLimit());
    }

    /** An order of user 1 (agreed shape, the fields used here), shipped from status 3 on. */
    private JsonObject order(String oid, int status) {
        // Single-quoted JSON, which JsonParser accepts; two goods, gid 1 with gsid 101 and gid 3
        // with gsid 301, neither reviewed yet.
        JsonObject o = JsonParser.parseString("{'oid': '" + oid + "', 'uid': '1', 'status': " + status + ", 'goodslist': ["
                + "{'gid': '1', 'gsid': '101', 'gname': '博世冲击钻', 'glogo': 'upload/g1.png', 'type': '0', 'iscomm': false},"
                + "{'gid': '3', 'gsid': '301', 'gname': '世达扳手套装', 'glogo': 'upload/g3.png', 'type': '0', 'iscomm': false}]}").getAsJsonObject();
        // Statuses 3 and above get a courier name and tracking number; lower ones have no
        // logistics field.
        if (status >= 3) {
            o.add("logistics", JsonParser.parseString("{'name': '顺丰速运', 'order': 'SF1000001'}"));
        }
        // Added to the backend's list, so the screens' requests find this very object.
        backend.list("orders").add(o);
        return o;
    }

    /** Writes a review, taps a star and sends it with the screen's button. */
    static PublishedActivity review(Intent asked, String text, int star) {
        // The same intent can be sent twice, which is how the repeat review below is made.
        PublishedActivity p = Robolectric.buildActivity(PublishedActivity.class, asked).setup().get();
        ((EditText) p.findViewById(R.id.et_content)).setText(text);
        p.findViewById(star).performClick();
        // The send button is taken as the last child of the layout's root view, not by id.
        ViewGroup screen = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        return p;
    }

    @Test
    public void eachGoodIsReviewedOnceAndTheLastReviewCompletesTheOrder() {
        JsonObject o = order("202612120001", 4);
        // The review list reads these two statics rather than intent extras, so they must be set
        // before it is built.
        Params.Temp_PingJiaOid = "202612120001";
        Params.Temp_PingJiaGoodsList = new Gson().fromJson(o.get("goodslist"), new TypeToken<List<OrderGoods>>() {}.getType());
        DingDanPingJiaListActivity list = Robolectric.buildActivity(DingDanPingJiaListActivity.class).setup().get();
        ListView goods = list.findViewById(R.id.listview);
        // Row 1 is the second good, gid 3, and its button offers a review.
        TextView button = goods.getAdapter().getView(1, null, goods).findViewById(R.id.pingjia_btn);
        assertEquals("2 去评价", goods.getAdapter().getCount() + " " + button.getText());
        button.performClick();
        Intent asked = shadowOf(list).getNextStartedActivity();

        // Empty content is refused with a toast before anything is sent.
        review(asked, "", R.id.img_3_5);
        waitForToast("请输入评价内容");
        // Star img_3_4 gives the level 4 checked below.
        PublishedActivity p = review(asked, "做工扎实", R.id.img_3_4);
        waitForToast("评价成功");
        // Confirming the success dialog closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(p.isFinishing());
        // The new comment is the second entry in the backend's comments.
        JsonObject c = backend.list("comments").get(1).getAsJsonObject();
        assertEquals("3 小易 4", c.get("gid").getAsString() + " " + c.get("name").getAsString() + " " + c.get("levle").getAsString());
        // With one good still unreviewed, the status stays 4; the user's inte reads 1210
        // afterwards.
        assertEquals("4 1210", o.get("status") + " " + backend.find("users", "uid", "1").get("inte"));

        // Sending again for the same good is refused.
        review(asked, "再评一次", R.id.img_3_5);
        waitForToast("该商品已评价");
        // The last good is reviewed from bare gid and gsid extras; this review moves the order to
        // status 5.
        review(new Intent().putExtra("gid", "1").putExtra("gsid", "101"), "好用", R.id.img_3_5);
        waitForToast("评价成功");
        assertEquals(5, o.get("status").getAsInt());
    }

    @Test
    public void aShippedOrderShowsItsLogisticsAndAnUnshippedOneNone() {
        // Order 0002 at status 3 carries logistics; order 0003 at status 2 does not.
        order("202612120002", 3);
        order("202612120003", 2);
        for (String oid : new String[] {"202612120002", "202612120003"}) {
            LookLogisticsActivity a = Robolectric.buildActivity(LookLogisticsActivity.class, new Intent().putExtra("oid", oid)).setup().get();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            TextView name = a.findViewById(R.id.logist_gongsi), number = a.findViewById(R.id.logist_danhao);
            // An unshipped order leaves both views empty, so the joined text is a single space.
            assertEquals(oid.endsWith("2") ? "顺丰速运 SF1000001" : " ", name.getText() + " " + number.getText());
        }
    }
}
