package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.logIn;
import static com.selnolin.yiteli.Screens.touch;
import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static com.selnolin.yiteli.fragment.CoreTabsTest.row;
import static com.selnolin.yiteli.fragment.CoreTabsTest.rows;
import static com.selnolin.yiteli.fragment.CoreTabsTest.text;
import static com.selnolin.yiteli.fragment.CoreTabsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.db.ProductDbHelper;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.Backend;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Goods lists, detail, cart, order form and payment, as a new user meets them. */
@RunWith(RobolectricTestRunner.class)
public class ShopFlowTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        Params.IndexTag = 1;
    }

    @After
    public void unpaid() {
        WXAPIFactory.setAnswerPaidForTest(false);
    }

    /** Waits until the latest dialog, the screen's progress dialog, is closed. */
    static void loaded() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static void pullUp(PullToRefreshBase<?> list) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(list)).onPullUpToRefresh(list);
    }

    static AdapterView<?> ptr(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void aNewUserBuysTwoGoodsFoundInListsThroughDetailCartOrderAndPayment() throws Exception {
        ProductListActivity list = open(ProductListActivity.class, new Intent().putExtra("tid", "11"));
        AdapterView<?> rows = ptr(list, R.id.lv_product);
        waitFor(() -> texts(rows, R.id.product_name).equals("博世冲击钻 博世电钻"));
        touch(list.findViewById(R.id.lay_3));
        waitFor(() -> texts(rows, R.id.product_name).equals("博世电钻 博世冲击钻")); // newest first
        touch(list.findViewById(R.id.lay_4));
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 13, new Intent().putExtra("price", "2"));
        loaded();
        assertEquals("博世电钻 博世冲击钻", texts(rows, R.id.product_name)); // 100-500 of the category, not of all goods
        touch(list.findViewById(R.id.btn_search));
        waitForToast("搜索关键字为空");
        pullUp(list.findViewById(R.id.lv_product));
        waitForToast("没有更多数据");

        rows.performItemClick(null, 2, 2);
        ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        ProductDetailActivity d = c.get();
        loaded();
        assertEquals("博世冲击钻 ￥299~￥399 10元", text(d, R.id.tv_name, R.id.tv_price2, R.id.tv_kuaidi_fei));
        touch(d.findViewById(R.id.lay_addcar));
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        logIn(backend, "1");
        c.pause().resume();
        d.findViewById(R.id.rb_pingjia).performClick();
        waitFor(() -> texts(d.findViewById(R.id.lv_pingjia), R.id.tv_content).equals("好用"));
        d.findViewById(R.id.rb_canshu).performClick();
        waitFor(() -> texts(d.findViewById(R.id.lv_canshu), R.id.canshu_right).equals("600W 1.8kg"));
        touch(d.findViewById(R.id.lay_shoucang));
        waitForToast("收藏成功");
        touch(d.findViewById(R.id.lay_kefu));
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals("kefu1", shadowOf(d).getNextStartedActivity().getData().getQueryParameter("targetId"));
        assertEquals("博世冲击钻", new ProductDbHelper(d).queryAll().get(0).getName()); // the footprint
        touch(d.findViewById(R.id.lay_addcar)); // two specs: the picker opens
        Dialog picker = ShadowDialog.getLatestDialog();
        row(picker.findViewById(R.id.guige_gridview), 1).findViewById(R.id.sort_grid1_button).performClick();
        picker.findViewById(R.id.sure).performClick();
        touch(d.findViewById(R.id.lay_addcar));
        waitForToast("加入购物车成功");

        ProductListActivity search = open(ProductListActivity.class, new Intent().putExtra("key", "螺丝刀"));
        waitFor(() -> texts(ptr(search, R.id.lv_product), R.id.product_name).equals("世达螺丝刀"));
        ptr(search, R.id.lv_product).performItemClick(null, 1, 1);
        ProductDetailActivity w = next(search, ProductDetailActivity.class);
        loaded();
        w.findViewById(R.id.btn_jia).performClick();
        touch(w.findViewById(R.id.lay_addcar));
        waitFor(() -> text(w, R.id.car_num_detail).equals("2"));
        touch(w.findViewById(R.id.lay_car));
        ActivityController<CarActivity> cc = Robolectric.buildActivity(CarActivity.class, shadowOf(w).getNextStartedActivity()).setup();
        CarActivity cart = cc.get();
        waitFor(() -> text(cart, R.id.tv_heji).equals("合计：￥449.0")); // 399 + 2 × 25
        row(cart.findViewById(R.id.car_listview), 1).findViewById(R.id.btn_jia).performClick();
        waitFor(() -> text(cart, R.id.tv_heji).equals("合计：￥474.0"));
        touch(cart.findViewById(R.id.jiesuan_car));

        TianXieDingDanActivity form = next(cart, TianXieDingDanActivity.class);
        loaded();
        assertEquals("收货人：小易 1张可用 实付款：￥499.0", text(form, R.id.tianxie_name, R.id.tv_youhuijuan1, R.id.tv_real_price));
        touch(form.findViewById(R.id.lay_fapiao));
        Intent asked = shadowOf(form).getNextStartedActivity();
        Activity invoice = open(TfapiaoActivity.class, asked);
        ((EditText) invoice.findViewById(R.id.et_fapiao)).setText("易特利五金");
        invoice.findViewById(R.id.btn_fapiao).performClick();
        shadowOf(form).receiveResult(asked, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
        touch(form.findViewById(R.id.youhuijuan));
        asked = shadowOf(form).getNextStartedActivity();
        Activity coupons = open(TYouHuiJuanActivity.class, asked);
        row(coupons.findViewById(R.id.tyhj_listview), 0).findViewById(R.id.ck_tyhj).performClick();
        coupons.findViewById(R.id.btn_tyhj).performClick();
        shadowOf(form).receiveResult(asked, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("易特利五金 实付款：￥479.0", text(form, R.id.fapiao_tv2, R.id.tv_real_price));
        touch(form.findViewById(R.id.tijiao_order));
        waitForToast("提交成功");
        assertTrue(form.isFinishing()); // the form of a placed order can't place it again
        JsonObject order = backend.list("orders").get(0).getAsJsonObject();
        assertEquals("479 25 易特利五金 1 2", order.get("tmoney").getAsString() + " " + order.get("ymoney").getAsString() + " "
                + order.get("bill").getAsString() + " " + order.get("status") + " " + order.get("goodslist").getAsJsonArray().size());
        cc.pause().resume();
        waitFor(() -> rows(cart.findViewById(R.id.car_listview)).getCount() == 0); // ordered, out of the cart

        ZhiFuActivity pay = next(form, ZhiFuActivity.class);
        assertEquals("订单号：" + order.get("oid").getAsString() + " 应付金额：￥479.0 479.0", text(pay, R.id.zhifu_oid, R.id.zhifu_price)
                + " " + Params.zhifu_price);
        pay.findViewById(R.id.zhifu_pay).performClick();
        WXPayEntryActivity answer = next(pay, WXPayEntryActivity.class);
        assertEquals("失败原因： 支付错误", text(answer, R.id.tv_num_duihuan_success, R.id.tv_price_duihuan_success));
        touch(answer.findViewById(R.id.btn_back_souye_success));
        assertEquals("4 true", Params.IndexTag + " " + answer.isFinishing()); // back to the cart
        WXAPIFactory.setAnswerPaidForTest(true);
        pay.findViewById(R.id.zhifu_pay).performClick();
        answer = next(pay, WXPayEntryActivity.class);
        assertEquals("实付金额： 479.0", text(answer, R.id.tv_num_duihuan_success, R.id.tv_price_duihuan_success));
    }

    @Test
    public void buyingNowToAnotherAddressPaidOnDelivery() {
        logIn(backend, "1");
        ProductDetailActivity d = open(ProductDetailActivity.class, new Intent().putExtra("id", "2"));
        waitFor(() -> text(d, R.id.tv_guige).equals("已选择：100mm")); // its one spec is chosen
        d.findViewById(R.id.btn_jia).performClick();
        touch(d.findViewById(R.id.lay_buy));
        ActivityController<TianXieDingDanActivity> c = Robolectric.buildActivity(TianXieDingDanActivity.class,
                shadowOf(d).getNextStartedActivity()).setup();
        TianXieDingDanActivity form = c.get();
        loaded();
        touch(form.findViewById(R.id.lay_person_tx));
        ((AdapterView<?>) next(form, ShouhuoAddressActivity.class).findViewById(R.id.address_listview)).performItemClick(null, 1, 1);
        waitForToast("修改成功");
        c.pause().resume();
        waitFor(() -> text(form, R.id.tianxie_name).equals("收货人：易先生"));
        form.findViewById(R.id.radio2_car).performClick();
        form.findViewById(R.id.radio2_peisong).performClick();
        touch(form.findViewById(R.id.tijiao_order));
        waitForToast("提交成功");
        JsonObject order = backend.list("orders").get(0).getAsJsonObject();
        assertEquals("2 2 398 1 1", order.get("uaid").getAsString() + " " + order.get("status") + " " + order.get("tmoney").getAsString()
                + " " + order.get("payway") + " " + order.get("disway"));

        ResultSuccessActivity ok = next(form, ResultSuccessActivity.class);
        assertEquals("恭喜您订单提交成功！ 继续购买", text(ok, R.id.duihuan_result_success, R.id.btn_back_continue_success));
        touch(ok.findViewById(R.id.btn_back_souye_success));
        assertEquals(1, Params.IndexTag);
        ResultFailActivity fail = open(ResultFailActivity.class, new Intent().putExtra("type", 1));
        touch(fail.findViewById(R.id.btn_back_souye_fail));
        assertEquals("返回购物车 4 " + MainActivity.class.getName(), text(fail, R.id.btn_back_souye_fail) + " " + Params.IndexTag
                + " " + shadowOf(fail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeBannerAndSpecialPricesAndTheDailyPicksOpenTheirGoods() {
        MainActivity m = open(MainActivity.class, null);
        ViewPager banner = m.findViewById(R.id.view_pager);
        waitFor(() -> banner.getAdapter() != null);
        ((View) banner.getAdapter().instantiateItem(banner, 3)).performClick(); // the second banner
        BannerListActivity b = next(m, BannerListActivity.class);
        waitFor(() -> texts(b.findViewById(R.id.banner_listview), R.id.product_name).equals("世达扳手套装 世达螺丝刀"));

        m.findViewById(R.id.lay_taozhuang2_relative).performClick();
        TeJiaProductListActivity t = next(m, TeJiaProductListActivity.class);
        AdapterView<?> list = ptr(t, R.id.lv_product);
        waitFor(() -> texts(list, R.id.product_name).equals("博世电钻"));
        list.performItemClick(null, 1, 1);
        ProductDetailActivity d = next(t, ProductDetailActivity.class);
        loaded();
        assertEquals("￥699 499 原价： 699", texts(list, R.id.product_price1) + " " + text(d, R.id.tv_price2, R.id.tv_kuaidi, R.id.tv_kuaidi_fei));
        t.findViewById(R.id.toubu_saixuan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 品牌
        Intent filter = shadowOf(t).getNextStartedActivity();
        shadowOf(t).receiveResult(filter, 13, new Intent().putExtra("flag", filter.getIntExtra("flag", -1)).putExtra("id", "3"));
        waitForToast("暂无数据"); // 世达 has no special prices
        assertEquals(0, rows(list).getCount());

        EveryDayTuiJianActivity e = open(EveryDayTuiJianActivity.class, null);
        AdapterView<?> goods = e.findViewById(R.id.tuijian_listview), articles = e.findViewById(R.id.tuijian2_listview);
        waitFor(() -> articles.getAdapter() != null);
        assertEquals("博世冲击钻 世达扳手套装 博世电钻 " + View.GONE, texts(goods, R.id.product_name) + " " + articles.getVisibility());
        e.findViewById(R.id.faan_tv).performClick();
        goods.performItemClick(null, 2, 2);
        assertEquals(View.VISIBLE + " 5", articles.getVisibility() + " " + shadowOf(e).getNextStartedActivity().getStringExtra("id"));
    }
}
