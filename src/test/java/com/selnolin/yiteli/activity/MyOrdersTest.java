package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.logIn;
import static com.selnolin.yiteli.Screens.touch;
import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static com.selnolin.yiteli.activity.ShopFlowTest.loaded;
import static com.selnolin.yiteli.activity.ShopFlowTest.open;
import static com.selnolin.yiteli.activity.ShopFlowTest.pullUp;
import static com.selnolin.yiteli.activity.ShopFlowTest.text;
import static com.selnolin.yiteli.fragment.CoreTabsTest.row;
import static com.selnolin.yiteli.fragment.CoreTabsTest.rows;
import static com.selnolin.yiteli.fragment.CoreTabsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.share.Params;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My orders and an order's detail: the actions each state offers move the order in the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        logIn(backend, "1");
    }

    /** An order of user 1 in the agreed shape, as the shop's back office leaves it. */
    private JsonObject order(String oid, int status, String gname) {
        JsonObject o = JsonParser.parseString("{oid: '" + oid + "', uid: '1', status: " + status + ", payway: 0, disway: 0,"
                + "man: '小易', manphone: '13800000001', manaddress: '北京', ymoney: '10', cmoney: '0', tmoney: '309',"
                + "dtime: '2026-12-12 10:00', ptime: '', stime: '', rtime: '', logistics: {name: '顺丰速运', order: 'SF1'},"
                + "goodslist: [{gid: '1', gsid: '101', gname: '" + gname + "', gsname: '标准版', glogo: 'upload/g1.png',"
                + "num: '1', dmoney: '299', dtmoney: '299', dtship: '10', type: '0', iscomm: false}]}").getAsJsonObject();
        backend.list("orders").add(o);
        return o;
    }

    /** Taps button id of the list's row i; a confirmation dialog is confirmed. */
    private static void tap(AdapterView<?> list, int i, int id, boolean confirm) {
        row(list, i).findViewById(id).performClick();
        if (confirm) {
            ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        }
    }

    @Test
    public void eachStateOffersItsActionsInTheList() {
        JsonObject unpaid = order("1", 1, "博世冲击钻"), shipped = order("2", 3, "世达扳手套装");
        JsonObject done = order("3", 5, "牧田角磨机"), after = order("4", 6, "世达螺丝刀");
        MyOrderListActivity a = open(MyOrderListActivity.class, new Intent().putExtra("type", 0));
        AdapterView<?> list = ((PullToRefreshListView) a.findViewById(R.id.my_order_listview)).getRefreshableView();
        waitFor(() -> texts(list, R.id.order_today_item_state).equals("订单状态：售后 订单状态：已完成 订单状态：待收货 订单状态：待付款"));
        assertEquals("联系客服 运费：10", texts(list, R.id.btn_look_logistics).substring(0, 4) + " "
                + texts(list, R.id.order_today_item_yunfei).substring(0, 5));
        tap(list, 3, R.id.btn_pay, false);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals("1 309", pay.getStringExtra("oid") + " " + pay.getStringExtra("price"));
        tap(list, 2, R.id.btn_sure, true);
        waitForToast("提交成功");
        tap(list, 0, R.id.btn_cacle_souhuo, false);
        waitFor(() -> after.get("status").getAsInt() == 5);
        tap(list, 1, R.id.btn_souhuo, false);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("kefu2", shadowOf(a).getNextStartedActivity().getData().getQueryParameter("targetId"));
        assertEquals("4 6", shipped.get("status") + " " + done.get("status"));
        tap(list, 3, R.id.btn_cancle, true);
        waitFor(() -> rows(list).getCount() == 3);
        assertTrue(!backend.list("orders").contains(unpaid));
        a.findViewById(R.id.rb_my_select_3).performClick();
        waitFor(() -> texts(list, R.id.order_today_item_id).equals("订单号：2"));
    }

    @Test
    public void aSearchKeepsItsWordOnTheNextPage() throws Exception {
        for (int i = 1; i <= 12; i++) {
            order("20261212" + (100 + i), 2, i < 12 ? "博世冲击钻" : "世达扳手套装");
        }
        MyOrderListActivity a = open(MyOrderListActivity.class, new Intent());
        PullToRefreshListView list = a.findViewById(R.id.my_order_listview);
        waitFor(() -> rows(list.getRefreshableView()) != null && rows(list.getRefreshableView()).getCount() == 10);
        ((EditText) a.findViewById(R.id.order_et_key)).setText("冲击");
        a.findViewById(R.id.order_btn_search).performClick();
        loaded();
        pullUp(list);
        loaded();
        assertEquals(11, rows(list.getRefreshableView()).getCount()); // the 11 goods found, not the 12 orders
    }

    @Test
    public void theDetailsButtonsMoveTheOrder() {
        JsonObject done = order("1", 5, "博世冲击钻"), shipped = order("2", 3, "世达扳手套装");
        order("3", 1, "博世冲击钻");
        OrderDetailActivity d = open(OrderDetailActivity.class, new Intent().putExtra("oid", "1"));
        waitFor(() -> text(d, R.id.order_detail_state).equals("订单状态：已完成"));
        assertEquals("申请售后 10元 309元 博世冲击钻", text(d, R.id.order_detail_pingjia) + " " + text(d, R.id.order_detail_kauidimoney)
                + " " + text(d, R.id.order_detail_allmoney) + " " + texts(d.findViewById(R.id.detail_listview), R.id.oDetail_product_name));
        touch(d.findViewById(R.id.order_detail_pingjia));
        waitForToast("提交成功");
        assertEquals("6 true", done.get("status") + " " + d.isFinishing()); // after-sales asked for, not withdrawn

        Activity s = open(OrderDetailActivity.class, new Intent().putExtra("oid", "2"));
        waitFor(() -> text(s, R.id.order_detail_delet).equals("查看物流"));
        touch(s.findViewById(R.id.order_detail_delet));
        assertEquals(LookLogisticsActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        touch(s.findViewById(R.id.order_detail_pingjia));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor(() -> shipped.get("status").getAsInt() == 4);

        Activity u = open(OrderDetailActivity.class, new Intent().putExtra("oid", "3"));
        waitFor(() -> text(u, R.id.order_detail_pingjia).equals("去付款"));
        touch(u.findViewById(R.id.order_detail_pingjia));
        assertEquals("309", shadowOf(u).getNextStartedActivity().getStringExtra("price"));
        touch(u.findViewById(R.id.order_detail_goumai));
        waitForToast("加入购物车成功");
        assertEquals("4 1", Params.IndexTag + " " + backend.list("carts").size());
    }
}
