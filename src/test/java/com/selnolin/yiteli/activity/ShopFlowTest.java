package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.logIn;
import static com.selnolin.yiteli.Screens.touch;
import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static com.selnolin.yiteli.fragment.CoreTabsTest.row;
import static com.selnolin.yiteli.fragment.CoreTabsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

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

/** A new user's way from the goods list through detail, cart, order form and payment. */
@RunWith(RobolectricTestRunner.class)
public class ShopFlowTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
    }

    @After
    public void unpaid() {
        WXAPIFactory.setAnswerPaidForTest(false);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the screen's latest dialog (its progress dialog) is closed. */
    static void loaded() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static void pullUp(PullToRefreshBase<?> list) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(list)).onPullUpToRefresh(list);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the list row's goods, picks spec row spec if the goods have several, adds n to the cart. */
    private ActivityController<ProductDetailActivity> addToCart(ProductListActivity list, int spec, int n) {
        ((PullToRefreshListView) list.findViewById(R.id.lv_product)).getRefreshableView().performItemClick(null, 1, 1);
        ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        ProductDetailActivity d = c.get();
        loaded();
        if (spec >= 0) {
            touch(d.findViewById(R.id.lay_guige));
            Dialog picker = ShadowDialog.getLatestDialog();
            row(picker.findViewById(R.id.guige_gridview), spec).findViewById(R.id.sort_grid1_button).performClick();
            picker.findViewById(R.id.sure).performClick();
        }
        while (n-- > 1) {
            d.findViewById(R.id.btn_jia).performClick();
        }
        touch(d.findViewById(R.id.lay_addcar));
        waitForToast("加入购物车成功");
        return c;
    }

    @Test
    public void aNewUserBuysTwoGoodsFromTheListsThroughDetailCartOrderAndPayment() throws Exception {
        // The list of a small category, by sales, newest first, filtered by price; a search without a word.
        ProductListActivity list = open(ProductListActivity.class, new Intent().putExtra("tid", "11"));
        AdapterView<?> rows = ((PullToRefreshListView) list.findViewById(R.id.lv_product)).getRefreshableView();
        waitFor(() -> texts(rows, R.id.product_name).equals("博世冲击钻 博世电钻"));
        touch(list.findViewById(R.id.lay_3));
        waitFor(() -> texts(rows, R.id.product_name).equals("博世电钻 博世冲击钻"));
        touch(list.findViewById(R.id.lay_4));
        Intent filter = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductSaiXuan1Activity.class.getName(), filter.getComponent().getClassName());
        shadowOf(list).receiveResult(filter, 13, new Intent().putExtra("price", "2").putExtra("pinpai", "").putExtra("sort", ""));
        loaded();
        assertEquals("博世电钻 博世冲击钻", texts(rows, R.id.product_name)); // still the category's goods only
        touch(list.findViewById(R.id.btn_search));
        waitForToast("搜索关键字为空");
        pullUp((PullToRefreshBase<?>) list.findViewById(R.id.lv_product));
        waitForToast("没有更多数据");
        ((EditText) list.findViewById(R.id.product_et_key)).setText("冲击");
        touch(list.findViewById(R.id.btn_search));
        waitFor(() -> texts(rows, R.id.product_name).equals("博世冲击钻"));

        // Its detail: adding to the cart asks for a user first.
        rows.performItemClick(null, 1, 1);
        ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        ProductDetailActivity d = c.get();
        loaded();
        assertEquals("博世冲击钻 ￥299~￥399 10元", text(d, R.id.tv_name) + " " + text(d, R.id.tv_price2) + " " + text(d, R.id.tv_kuaidi_fei));
        touch(d.findViewById(R.id.lay_addcar));
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        logIn(backend, "1");
        c.pause().resume();
        d.findViewById(R.id.rb_pingjia).performClick();
        waitFor(() -> texts(d.findViewById(R.id.lv_pingjia), R.id.tv_content).equals("好用"));
        d.findViewById(R.id.rb_canshu).performClick();
        waitFor(() -> texts(d.findViewById(R.id.lv_canshu), R.id.canshu_left).equals("功率： 重量："));
        touch(d.findViewById(R.id.lay_shoucang));
        waitForToast("收藏成功");
        touch(d.findViewById(R.id.lay_kefu));
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals("kefu1", shadowOf(d).getNextStartedActivity().getData().getQueryParameter("targetId"));
        assertEquals("博世冲击钻", new ProductDbHelper(d).queryAll().get(0).getName());
        list.finish();

        // Two goods into the cart, each found by the user's search.
        ProductDetailActivity drill = addToCart(open(ProductListActivity.class, new Intent().putExtra("key", "冲击")), 1, 1).get();
        assertEquals("已选择：套装版", text(drill, R.id.tv_guige));
        ProductDetailActivity wrench = addToCart(open(ProductListActivity.class, new Intent().putExtra("key", "扳手")), 0, 2).get();
        waitFor(() -> text(wrench, R.id.car_num_detail).equals("2"));
        touch(wrench.findViewById(R.id.lay_car));
        CarActivity cart = open(CarActivity.class, shadowOf(wrench).getNextStartedActivity());
        waitFor(() -> text(cart, R.id.tv_heji).equals("合计：￥577.0"));
        touch(cart.findViewById(R.id.jiesuan_car));

        // The order form: the default address, an invoice, a coupon; placed once.
        TianXieDingDanActivity form = open(TianXieDingDanActivity.class, shadowOf(cart).getNextStartedActivity());
        loaded();
        assertEquals("收货人：小易 2张可用 实付款：￥603.0", text(form, R.id.tianxie_name) + " "
                + text(form, R.id.tv_youhuijuan1) + " " + text(form, R.id.tv_real_price));
        touch(form.findViewById(R.id.lay_fapiao));
        Intent asked = shadowOf(form).getNextStartedActivity();
        TfapiaoActivity invoice = open(TfapiaoActivity.class, asked);
        ((EditText) invoice.findViewById(R.id.et_fapiao)).setText("易特利五金");
        invoice.findViewById(R.id.btn_fapiao).performClick();
        shadowOf(form).receiveResult(asked, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
        touch(form.findViewById(R.id.youhuijuan));
        asked = shadowOf(form).getNextStartedActivity();
        TYouHuiJuanActivity coupons = open(TYouHuiJuanActivity.class, asked);
        row(coupons.findViewById(R.id.tyhj_listview), 1).findViewById(R.id.ck_tyhj).performClick();
        coupons.findViewById(R.id.btn_tyhj).performClick();
        shadowOf(form).receiveResult(asked, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("易特利五金 实付款：￥553.0", text(form, R.id.fapiao_tv2) + " " + text(form, R.id.tv_real_price));
        touch(form.findViewById(R.id.tijiao_order));
        waitForToast("提交成功");
        assertTrue(form.isFinishing()); // the placed order's form can't place it again
        JsonObject order = backend.list("orders").get(0).getAsJsonObject();
        assertEquals("553 26 易特利五金 1 0", order.get("tmoney").getAsString() + " " + order.get("ymoney").getAsString() + " "
                + order.get("bill").getAsString() + " " + order.get("status") + " " + backend.list("carts").size());

        // Payment: WeChat answers unpaid, and the failure leads back to the cart.
        ZhiFuActivity pay = open(ZhiFuActivity.class, shadowOf(form).getNextStartedActivity());
        assertEquals("订单号：" + order.get("oid").getAsString() + " 应付金额：￥553.0 553.0",
                text(pay, R.id.zhifu_oid) + " " + text(pay, R.id.zhifu_price) + " " + Params.zhifu_price);
        pay.findViewById(R.id.zhifu_pay).performClick();
        WXPayEntryActivity answer = open(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity());
        assertEquals("失败原因：支付错误", text(answer, R.id.tv_num_duihuan_success) + text(answer, R.id.tv_price_duihuan_success));
        touch(answer.findViewById(R.id.btn_back_souye_success));
        assertEquals("4 true", Params.IndexTag + " " + answer.isFinishing());
        WXAPIFactory.setAnswerPaidForTest(true);
        pay.findViewById(R.id.zhifu_pay).performClick();
        answer = open(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity());
        assertEquals("实付金额：553.0", text(answer, R.id.tv_num_duihuan_success) + text(answer, R.id.tv_price_duihuan_success));
    }

    @Test
    public void buyingNowToAnotherAddressPaidOnDeliveryAndTheResultScreens() {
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
        ShouhuoAddressActivity addresses = open(ShouhuoAddressActivity.class, shadowOf(form).getNextStartedActivity());
        loaded();
        ((AdapterView<?>) addresses.findViewById(R.id.address_listview)).performItemClick(null, 1, 1);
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

        ResultSuccessActivity ok = open(ResultSuccessActivity.class, shadowOf(form).getNextStartedActivity());
        assertEquals("恭喜您订单提交成功！ 继续购买", text(ok, R.id.duihuan_result_success) + " " + text(ok, R.id.btn_back_continue_success));
        touch(ok.findViewById(R.id.btn_back_souye_success));
        assertEquals(1, Params.IndexTag);
        ResultFailActivity fail = open(ResultFailActivity.class, new Intent().putExtra("type", 1).putExtra("reason", "支付错误"));
        touch(fail.findViewById(R.id.btn_back_souye_fail));
        assertEquals("返回购物车 4 " + MainActivity.class.getName(), text(fail, R.id.btn_back_souye_fail) + " " + Params.IndexTag
                + " " + shadowOf(fail).getNextStartedActivity().getComponent().getClassName());
    }
}
