/*
 * Checks the order list and order detail screens against a Backend with user 1 logged in. order
 * builds an order in a fixed JSON shape and adds it to the Backend's "orders" list. Tests keep the
 * returned object and watch its status change as buttons are pressed. tap presses a button in a
 * list row and can confirm the dialog it opens.
 */
package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.*;
import static com.selnolin.yiteli.fragment.CoreTabsTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.share.Params;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My orders and an order's detail: what each state offers moves the order in the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        logIn(backend, "1");
    }

    /** An order of user 1, in the agreed shape; a test may set its state as the server's back office does. */
    private JsonObject order(String oid, int status, String gname) {
        // Fixed amounts: tmoney 309 is the price passed on to payment, and ymoney 10 is shown as
        // the shipping charge.
        JsonObject o = JsonParser.parseString("{oid: '" + oid + "', uid: '1', status: " + status + ", payway: 0, disway: 0,"
                + "ymoney: '10', cmoney: '0', tmoney: '309', dtime: '2026-12-12 10:00', logistics: {name: '顺丰速运', order: 'SF1'},"
                + "goodslist: [{gid: '1', gsid: '101', gname: '" + gname + "', num: '1', type: '0', iscomm: false}]}").getAsJsonObject();
        // The object added is the one returned, so waits on its status see changes the Backend
        // makes to it.
        backend.list("orders").add(o);
        return o;
    }

    /** Taps button id of row i; confirms the dialog it asks with, if any. */
    private static void tap(AdapterView<?> list, int i, int id, boolean confirm) {
        row(list, i).findViewById(id).performClick();
        if (confirm) {
            ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        }
    }

    @Test
    public void eachStateOffersItsActionsInTheList() {
        JsonObject unpaid = order("1", 1, "博世冲击钻");
        order("2", 3, "世达扳手套装");
        JsonObject done = order("3", 5, "牧田角磨机"), after = order("4", 6, "世达螺丝刀");
        var a = open(MyOrderListActivity.class, new Intent().putExtra("type", 0));
        var list = ptr(a, R.id.my_order_listview);
        // The list shows newest first: order 4 in row 0 down to order 1 in row 3; texts joins the
        // states with spaces.
        waitFor(() -> texts(list, R.id.order_today_item_state).equals("订单状态：售后 订单状态：已完成 订单状态：待收货 订单状态：待付款"));
        tap(list, 3, R.id.btn_pay, false);
        assertEquals("309", shadowOf(a).getNextStartedActivity().getStringExtra("price"));
        // Confirming receipt of order 2 (status 3) makes it await a review.
        tap(list, 2, R.id.btn_sure, true);
        waitFor(() -> texts(list, R.id.order_today_item_state).contains("待评价"));
        tap(list, 2, R.id.btn_pingjia, false);
        assertEquals("2 " + DingDanPingJiaListActivity.class.getName(), Params.Temp_PingJiaOid + " "
                + shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Withdrawing after-sales on order 4 puts its status back to 5.
        tap(list, 0, R.id.btn_cacle_souhuo, false);
        waitFor(() -> after.get("status").getAsInt() == 5);
        tap(list, 1, R.id.btn_souhuo, false);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null); // the after-sales chat
        // Asking after-sales on order 3 opens the chat with targetId kefu2 and sets status 6.
        assertEquals("kefu2 6", shadowOf(a).getNextStartedActivity().getData().getQueryParameter("targetId") + " " + done.get("status"));
        // Cancelling the unpaid order 1 removes it from the Backend, leaving three rows.
        tap(list, 3, R.id.btn_cancle, true);
        waitFor(() -> rows(list).getCount() == 3);
        assertEquals(false, backend.list("orders").contains(unpaid));
        click(a, R.id.rb_my_select_3); // to review
        assertEquals(list.getAdapter().getCount(), list.getCount()); // the list is told its rows went
        waitFor(() -> texts(list, R.id.order_today_item_id).equals("订单号：2"));
    }

    @Test
    public void aSearchKeepsItsWordOnTheNextPage() throws Exception {
        for (int i = 10; i < 22; i++) {
            // Twelve orders, 20261212110 to 20261212121; i from 10 to 20 gives eleven named 博世冲击钻,
            // the twelfth 世达扳手套装.
            order("202612121" + i, 2, i < 21 ? "博世冲击钻" : "世达扳手套装");
        }
        var a = open(MyOrderListActivity.class, new Intent());
        waitFor(() -> rows(ptr(a, R.id.my_order_listview)) != null);
        ((EditText) a.findViewById(R.id.order_et_key)).setText("冲击");
        click(a, R.id.order_btn_search);
        // The keyword search loads the first page; pulling up loads the next, which must still be
        // filtered by 冲击.
        loaded();
        pullUp(a.findViewById(R.id.my_order_listview));
        loaded();
        assertEquals(11, rows(ptr(a, R.id.my_order_listview)).getCount()); // the 11 found, not all 12
    }

    @Test
    public void theDetailsButtonsMoveTheOrder() {
        JsonObject done = order("1", 5, "博世冲击钻");
        // Order 2 gets a second line with gsid 301, and order 3 one with gsid 999, whose re-adding
        // fails below.
        order("2", 3, "世达扳手套装").getAsJsonArray("goodslist").add(JsonParser.parseString("{gsid: '301', num: '1', type: '0'}"));
        order("3", 3, "世达扳手套装").getAsJsonArray("goodslist").add(JsonParser.parseString("{gsid: '999', num: '1', type: '0'}"));
        var d = open(OrderDetailActivity.class, new Intent().putExtra("oid", "1"));
        waitFor(() -> text(d, R.id.order_detail_state).equals("订单状态：已完成"));
        // The completed order offers after-sales, and shows 10 shipping, 309 total and its one
        // product.
        assertEquals("申请售后 10元 309元 博世冲击钻", text(d, R.id.order_detail_pingjia, R.id.order_detail_kauidimoney,
                R.id.order_detail_allmoney) + " " + texts(d.findViewById(R.id.detail_listview), R.id.oDetail_product_name));
        press(d, R.id.order_detail_pingjia);
        waitForToast("提交成功");
        assertEquals("6 true", done.get("status") + " " + d.isFinishing()); // after-sales asked for, not withdrawn

        Activity s = open(OrderDetailActivity.class, new Intent().putExtra("oid", "2"));
        waitFor(() -> text(s, R.id.order_detail_delet).equals("查看物流"));
        press(s, R.id.order_detail_delet);
        assertEquals(LookLogisticsActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        press(s, R.id.order_detail_goumai); // buy again
        waitForToast("加入购物车成功");
        // After buying again: tab index 4, two cart records, no dialog left showing, and
        // MainActivity started.
        assertEquals("4 2 0 .MainActivity", Params.IndexTag + " " + backend.list("carts").size() + " "
                + ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() + " "
                + shadowOf(s).getNextStartedActivity().getComponent().getShortClassName());
        Activity f = open(OrderDetailActivity.class, new Intent().putExtra("oid", "3"));
        waitFor(() -> text(f, R.id.order_detail_delet).equals("查看物流"));
        press(f, R.id.order_detail_goumai); // a line no longer sold
        waitForToast("加入购物车失败");
        assertEquals(null, shadowOf(f).getNextStartedActivity());
    }

    @Test
    public void aReviewFromTheDetailMarksTheSpecReviewed() {
        JsonObject o = order("5", 4, "博世冲击钻");
        // A second line of the same product with gsid 102, so the review must mark only the line
        // reviewed.
        o.getAsJsonArray("goodslist").add(JsonParser.parseString("{gid: '1', gsid: '102', gname: '博世冲击钻', num: '1', type: '0', iscomm: false}"));
        var d = open(OrderDetailActivity.class, new Intent().putExtra("oid", "5"));
        waitFor(() -> text(d, R.id.order_detail_pingjia).equals("去评价"));
        press(d, R.id.order_detail_pingjia);
        var list = next(d, DingDanPingJiaListActivity.class);
        row(list.findViewById(R.id.listview), 0).findViewById(R.id.pingjia_btn).performClick();
        ShopOrderTest.review(shadowOf(list).getNextStartedActivity(), "好用", R.id.img_3_5);
        waitForToast("评价成功");
        var lines = o.getAsJsonArray("goodslist");
        // Only the first line, the one reviewed from row 0, becomes iscomm true.
        assertEquals("true false", lines.get(0).getAsJsonObject().get("iscomm") + " " + lines.get(1).getAsJsonObject().get("iscomm"));
    }
}
