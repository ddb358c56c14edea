/*
 * Walks the shop as a new user meets it, against a fresh Backend. It covers product lists with
 * sorts, filters, search and paging, the detail with pictures, specs, reviews and cart buttons,
 * cart totals, the order form with invoice and coupon, payment, and the result screens.
 * Params.IndexTag is static and read across screens and tests, so each test starts it at 1, and
 * the WeChat API's paid answer is set back to false after each test. Screens hand over through
 * started intents, and receiveResult feeds a screen's answer back to its caller as the platform
 * would on return.
 */
package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.*;
import static com.selnolin.yiteli.fragment.CoreTabsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.db.ProductDbHelper;
import com.selnolin.yiteli.domin.CarInfo;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.Backend;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods lists, detail, cart, order form and payment, as a new user meets them. */
@RunWith(RobolectricTestRunner.class)
public class ShopFlowTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        // Set before every test so one test's navigation does not carry into the next through this
        // static.
        Params.IndexTag = 1;
    }

    @After
    public void unpaid() {
        // Without this reset, later tests would see payments succeed, since aNewUserBuys… turns
        // the paid answer on partway through.
        WXAPIFactory.setAnswerPaidForTest(false);
    }

    @Test
    public void aNewUserBuysTwoGoodsFoundInListsThroughDetailCartOrderAndPayment() throws Exception {
        var list = open(ProductListActivity.class, new Intent().putExtra("tid", "11"));
        var rows = ptr(list, R.id.lv_product);
        // Category 11 holds two drills, in this order by default.
        waitFor(() -> texts(rows, R.id.product_name).equals("博世冲击钻 博世电钻"));
        press(list, R.id.lay_3);
        waitFor(() -> texts(rows, R.id.product_name).equals("博世电钻 博世冲击钻")); // newest first
        press(list, R.id.lay_4);
        // The filter screen itself is never run: its answer, result code 13 with price "2", is fed
        // straight back to the list.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 13, new Intent().putExtra("price", "2"));
        loaded();
        assertEquals("博世电钻 博世冲击钻", texts(rows, R.id.product_name)); // 100-500 of the category, not of all goods
        press(list, R.id.btn_search);
        waitForToast("搜索关键字为空");
        pullUp(list.findViewById(R.id.lv_product));
        // Both goods fit on one page, so a pull up finds nothing more.
        waitForToast("没有更多数据");

        // In the newest-first order, position 2 is the impact drill, the second product, so
        // positions on this list count from 1.
        rows.performItemClick(null, 2, 2);
        var c = Robolectric.buildActivity(ProductDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        var d = c.get();
        loaded();
        // Two specs give a price range; shipping is 10.
        assertEquals("博世冲击钻 ￥299~￥399 10元", text(d, R.id.tv_name, R.id.tv_price2, R.id.tv_kuaidi_fei));
        ViewPager pictures = d.findViewById(R.id.view_pager);
        int shown = pictures.getCurrentItem();
        // Five seconds of main-looper time lets the pager's timer advance the pictures once. The
        // dot row holds one dot per picture, two here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals((shown + 1) + " 2", pictures.getCurrentItem() + " " + ((ViewGroup) d.findViewById(R.id.viewGroup)).getChildCount()); // a dot an image
        press(d, R.id.lay_addcar);
        // Without a login, adding to the cart sends the user to the login screen instead.
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        logIn(backend, "1");
        // Pausing and resuming stands for the return from the login screen, after which the detail
        // acts as logged in.
        c.pause().resume();
        click(d, R.id.rb_pingjia);
        waitFor(() -> texts(d.findViewById(R.id.lv_pingjia), R.id.tv_content).equals("好用"));
        click(d, R.id.rb_canshu);
        waitFor(() -> texts(d.findViewById(R.id.lv_canshu), R.id.canshu_right).equals("600W 1.8kg"));
        click(d, R.id.rb_pingjia);
        loaded();
        // Coming back to the reviews tab must not append the same review a second time.
        assertEquals("好用", texts(d.findViewById(R.id.lv_pingjia), R.id.tv_content)); // not twice
        press(d, R.id.lay_shoucang);
        waitForToast("收藏成功");
        press(d, R.id.lay_kefu);
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals("kefu1 博世冲击钻", shadowOf(d).getNextStartedActivity().getData().getQueryParameter("targetId") + " "
                + new ProductDbHelper(d).queryAll().get(0).getName()); // the chat; the visit, for the footprints
        press(d, R.id.lay_addcar); // two specs: the picker opens
        var picker = ShadowDialog.getLatestDialog();
        // Spec row 1 is chosen, and sure closes the picker.
        row(picker.findViewById(R.id.guige_gridview), 1).findViewById(R.id.sort_grid1_button).performClick();
        picker.findViewById(R.id.sure).performClick();
        // The second press adds the chosen spec to the cart.
        press(d, R.id.lay_addcar);
        waitForToast("加入购物车成功");

        var search = open(ProductListActivity.class, new Intent().putExtra("key", "螺丝刀"));
        waitFor(() -> texts(ptr(search, R.id.lv_product), R.id.product_name).equals("世达螺丝刀"));
        ptr(search, R.id.lv_product).performItemClick(null, 1, 1);
        var w = next(search, ProductDetailActivity.class);
        loaded();
        click(w, R.id.btn_jia);
        press(w, R.id.lay_addcar);
        // One press of plus before adding; the wait is for the detail's cart badge to read 2.
        waitFor(() -> text(w, R.id.car_num_detail).equals("2"));
        press(w, R.id.lay_car);
        var cc = Robolectric.buildActivity(CarActivity.class, shadowOf(w).getNextStartedActivity()).setup();
        var cart = cc.get();
        waitFor(() -> text(cart, R.id.tv_heji).equals("合计：￥449.0")); // 399 + 2 × 25
        row(cart.findViewById(R.id.car_listview), 1).findViewById(R.id.btn_jia).performClick();
        // One more of row 1 adds 25: 449 + 25 = 474.
        waitFor(() -> text(cart, R.id.tv_heji).equals("合计：￥474.0"));
        press(cart, R.id.jiesuan_car);

        var form = next(cart, TianXieDingDanActivity.class);
        loaded();
        // Before any coupon the form asks 499, and one coupon is listed as usable.
        assertEquals("收货人：小易 1张可用 实付款：￥499.0", text(form, R.id.tianxie_name, R.id.tv_youhuijuan1, R.id.tv_real_price));
        press(form, R.id.lay_fapiao);
        Intent asked = shadowOf(form).getNextStartedActivity();
        var invoice = open(TfapiaoActivity.class, asked);
        ((EditText) invoice.findViewById(R.id.et_fapiao)).setText("易特利五金");
        click(invoice, R.id.btn_fapiao);
        // The invoice screen's result is returned against the same intent the form started, so the
        // form takes it as its own invoice answer.
        shadowOf(form).receiveResult(asked, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
        press(form, R.id.youhuijuan);
        asked = shadowOf(form).getNextStartedActivity();
        var coupons = open(TYouHuiJuanActivity.class, asked);
        row(coupons.findViewById(R.id.tyhj_listview), 0).findViewById(R.id.ck_tyhj).performClick();
        click(coupons, R.id.btn_tyhj);
        shadowOf(form).receiveResult(asked, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        // With the invoice title and the first coupon, 499 falls to 479, so that coupon takes 20.
        assertEquals("易特利五金 实付款：￥479.0", text(form, R.id.fapiao_tv2, R.id.tv_real_price));
        press(form, R.id.tijiao_order);
        waitForToast("提交成功");
        assertTrue(form.isFinishing()); // the form of a placed order can't place it again
        JsonObject order = backend.list("orders").get(0).getAsJsonObject();
        // The stored order carries 479 as tmoney, 25 as ymoney, the invoice title as bill and
        // status 1.
        assertEquals("479 25 易特利五金 1", f(order, "tmoney", "ymoney", "bill", "status"));
        cc.pause().resume();
        // Back on the cart after ordering, the ordered rows are gone.
        waitFor(() -> rows(cart.findViewById(R.id.car_listview)).getCount() == 0); // ordered, out of the cart

        var pay = next(form, ZhiFuActivity.class);
        // Params.zhifu_price holds the same 479.0 the payment screen shows.
        assertEquals("订单号：" + f(order, "oid") + " 应付金额：￥479.0 479.0", text(pay, R.id.zhifu_oid, R.id.zhifu_price) + " " + Params.zhifu_price);
        click(pay, R.id.zhifu_pay);
        var answer = next(pay, WXPayEntryActivity.class);
        // With the paid answer still false, the result screen gives the payment error as its
        // reason.
        assertEquals("失败原因： 支付错误", text(answer, R.id.tv_num_duihuan_success, R.id.tv_price_duihuan_success));
        press(answer, R.id.btn_back_souye_success);
        assertEquals("4 true", Params.IndexTag + " " + answer.isFinishing()); // back to the cart
        // From here the payment API answers paid, so a second pay shows the amount actually paid.
        WXAPIFactory.setAnswerPaidForTest(true);
        click(pay, R.id.zhifu_pay);
        answer = next(pay, WXPayEntryActivity.class);
        assertEquals("实付金额： 479.0", text(answer, R.id.tv_num_duihuan_success, R.id.tv_price_duihuan_success));
    }

    @Test
    public void theCartScreenTakesAClearedCountAndAReturnToFewerRowsAfterAnOfflineReload() {
        // Two cart rows: goods 101 once and goods 301 twice, totalling 477.
        backend.list("carts").add(JsonParser.parseString("{id: '1', uid: '1', gsid: '101', num: 1, type: '0'}"));
        backend.list("carts").add(JsonParser.parseString("{id: '2', uid: '1', gsid: '301', num: 2, type: '0'}"));
        logIn(backend, "1");
        var c = Robolectric.buildActivity(CarActivity.class).setup();
        var cart = c.get();
        waitFor(() -> text(cart, R.id.tv_heji).equals("合计：￥477.0"));
        View r = row(cart.findViewById(R.id.car_listview), 1);
        ((EditText) r.findViewById(R.id.et_num)).setText("");
        r.findViewById(R.id.btn_jian).performClick(); // the row's count, 2, less one
        network(false); // the reload after the change
        waitForToast("当前无网络连接，请检查网络设置");
        // The backend now holds 1 for row 2, so the emptied field was ignored and the count came
        // from the row's own 2.
        assertEquals(1, backend.find("carts", "id", "2").get("num").getAsInt());
        // Removing the first row on the backend leaves 301 once at 89. So 477 was 299 for 101 plus
        // 2 × 89.
        backend.list("carts").remove(0);
        network(true);
        // Resuming back online reloads to fewer rows than the adapter last showed, and the total
        // must follow.
        c.pause().resume();
        waitFor(() -> text(cart, R.id.tv_heji).equals("合计：￥89.0"));
    }

    @Test
    public void aListPulledOfflineStopsItsSpinner() throws Exception {
        var list = open(ProductListActivity.class, new Intent().putExtra("tid", "11"));
        PullToRefreshBase<?> pulled = list.findViewById(R.id.lv_product);
        loaded();
        network(false);
        pulled.setRefreshing(false); // as a finger's pull does, before it asks for the next page
        pullUp(pulled);
        // Offline, the pull gets the no-network toast, and the spinner that setRefreshing started
        // is stopped.
        assertEquals("当前无网络连接，请检查网络设置 false", ShadowToast.getTextOfLatestToast() + " " + pulled.isRefreshing());
    }

    @Test
    public void aPageAskedBeforeANewSortIsDropped() throws Exception {
        for (int i = 0; i < 6; i++) {
            backend.list("goods").add(backend.find("goods", "gid", "2").deepCopy()); // 11 goods: two pages
        }
        var list = open(ProductListActivity.class, new Intent());
        var rows = ptr(list, R.id.lv_product);
        // Five seed goods plus six copies make eleven, so the first page shows ten.
        waitFor(() -> rows(rows) != null && rows(rows).getCount() == 10);
        pullUp(list.findViewById(R.id.lv_product)); // page 2 is asked for
        press(list, R.id.lay_2); // and a new sort, before page 2 comes
        // The requests run on threads of inner or anonymous classes of ProductListActivity,
        // matched by class name. Each is joined for up to ten seconds so that both replies are in
        // before the main looper is idled.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(ProductListActivity.class.getName() + "$")) {
                t.join(10000); // both replies are in
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, rows(rows).getCount()); // the new sort's first page alone
    }

    @Test
    public void decimalPricesAddUpToWholeCents() {
        var form = open(TianXieDingDanActivity.class, new Intent().putExtra("isCheckProduct", new ArrayList<CarInfo>())
                .putExtra("tv_heji", "29.9").putExtra("allship", "3.3"));
        loaded();
        // A plain double addition of 29.9 and 3.3 does not print as 33.2, so the form must round
        // the sum to whole cents.
        assertEquals("实付款：￥33.2", text(form, R.id.tv_real_price));
        click(form, R.id.radio2_peisong); // not delivered: no shipping fee
        assertEquals("实付款：￥29.9", text(form, R.id.tv_real_price)); // the amount the order sends
    }

    @Test
    public void buyingNowToAnotherAddressPaidOnDelivery() {
        logIn(backend, "1");
        var d = open(ProductDetailActivity.class, new Intent().putExtra("id", "2"));
        waitFor(() -> text(d, R.id.tv_guige).equals("已选择：100mm")); // its one spec is chosen
        ((EditText) d.findViewById(R.id.et_num)).setText("");
        click(d, R.id.btn_jian);
        click(d, R.id.btn_jia);
        click(d, R.id.btn_jia);
        press(d, R.id.lay_buy);
        var c = Robolectric.buildActivity(TianXieDingDanActivity.class, shadowOf(d).getNextStartedActivity()).setup();
        var form = c.get();
        loaded();
        press(form, R.id.lay_person_tx);
        AdapterView<?> addresses = next(form, ShouhuoAddressActivity.class).findViewById(R.id.address_listview);
        waitFor(() -> addresses.getCount() == 2);
        // Picking the second address makes it the default; the form reads it again when resumed.
        addresses.performItemClick(null, 1, 1);
        waitForToast("修改成功");
        c.pause().resume();
        waitFor(() -> text(form, R.id.tianxie_name).equals("收货人：易先生"));
        click(form, R.id.radio2_car);
        click(form, R.id.radio2_peisong);
        // With the two radio choices set, the stored order carries payway 1 and disway 1, uaid 2
        // for the picked address, and status 2.
        press(form, R.id.tijiao_order);
        waitForToast("提交成功");
        assertEquals("2 2 398 1 1", f(backend.list("orders").get(0).getAsJsonObject(), "uaid", "status", "tmoney", "payway", "disway"));

        var ok = next(form, ResultSuccessActivity.class);
        assertEquals("恭喜您订单提交成功！ 继续购买", text(ok, R.id.duihuan_result_success, R.id.btn_back_continue_success));
        press(ok, R.id.btn_back_souye_success);
        // Going home from the success screen leaves IndexTag at 1.
        assertEquals(1, Params.IndexTag);
        var fail = open(ResultFailActivity.class, new Intent().putExtra("type", 1));
        press(fail, R.id.btn_back_souye_fail);
        // A type 1 fail screen offers the way back to the cart; it sets IndexTag to 4 and starts
        // MainActivity.
        assertEquals("返回购物车 4 " + MainActivity.class.getName(), text(fail, R.id.btn_back_souye_fail) + " " + Params.IndexTag
                + " " + shadowOf(fail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeBannerAndSpecialPricesAndTheDailyPicksOpenTheirGoods() {
        var m = open(MainActivity.class, null);
        ViewPager banner = m.findViewById(R.id.view_pager);
        waitFor(() -> banner.getAdapter() != null);
        ((View) banner.getAdapter().instantiateItem(banner, 3)).performClick(); // the second banner
        var b = next(m, BannerListActivity.class);
        waitFor(() -> texts(b.findViewById(R.id.banner_listview), R.id.product_name).equals("世达扳手套装 世达螺丝刀"));

        click(m, R.id.lay_taozhuang2_relative);
        var t = next(m, TeJiaProductListActivity.class);
        var list = ptr(t, R.id.lv_product);
        waitFor(() -> texts(list, R.id.product_name).equals("博世电钻"));
        list.performItemClick(null, 1, 1);
        var d = next(t, ProductDetailActivity.class);
        loaded();
        assertEquals("￥699 499 原价： 699", texts(list, R.id.product_price1) + " " + text(d, R.id.tv_price2, R.id.tv_kuaidi, R.id.tv_kuaidi_fei));
        click(t, R.id.toubu_saixuan);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 品牌
        Intent filter = shadowOf(t).getNextStartedActivity();
        // The brand picker's answer is returned with code 13, echoing the flag it was started with
        // and brand id 3.
        shadowOf(t).receiveResult(filter, 13, new Intent().putExtra("flag", filter.getIntExtra("flag", -1)).putExtra("id", "3"));
        waitForToast("暂无数据"); // 世达 has no special prices
        // The list is emptied rather than left showing the earlier goods.
        assertEquals(0, rows(list).getCount());

        var e = open(EveryDayTuiJianActivity.class, null);
        AdapterView<?> goods = e.findViewById(R.id.tuijian_listview), articles = e.findViewById(R.id.tuijian2_listview);
        waitFor(() -> articles.getAdapter() != null);
        // The daily picks list three goods, and the article list starts hidden.
        assertEquals("博世冲击钻 世达扳手套装 博世电钻 " + View.GONE, texts(goods, R.id.product_name) + " " + articles.getVisibility());
        click(e, R.id.faan_tv);
        goods.performItemClick(null, 2, 2);
        // After the plan tab is chosen, the article list is visible, and a click at position 2
        // starts a screen carrying id 5.
        assertEquals(View.VISIBLE + " 5", articles.getVisibility() + " " + shadowOf(e).getNextStartedActivity().getStringExtra("id"));
    }
}
