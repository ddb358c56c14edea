/*
 * Drives the product filter screens, the set-deal list and its detail screen, and the bundle list
 * under Robolectric. Each test gets a backend from Backend.start. The pick helper taps one row per
 * list a picker shows and confirms. The filter screen then receives the resulting intent as if the
 * picker had answered. sets and row read adapters directly, so each assertion compares a single
 * string. waitFor polls until background requests have settled.
 */
package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.touch;
import static com.selnolin.yiteli.Screens.network;
import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static com.selnolin.yiteli.fragment.CoreTabsTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CarInfo;
import com.selnolin.yiteli.domin.TaoZhuangM.TaoZhuangInfo;

import backend.Backend;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The product filters, the set deals and the bundle list. */
@RunWith(RobolectricTestRunner.class)
public class ShopGoodsTest {
    /**
     * Assigned before every test; the quick-filter test also locks on it.
     */
    private Backend backend;

    /**
     * Runs before each test, so no test builds a screen before the backend is up.
     */
    @Before
    public void start() throws Exception {
        backend = Backend.start();
    }

    /** Taps a row of each list of a picker as it comes (big category, then small) and confirms. */
    private static Intent pick(Activity a, int code, int... rows) {
        // Each entry is one tap on the list showing at that moment, so rows {1, 1} taps row 1 of
        // the big list and then row 1 of the small list that replaces it.
        for (int row : rows) {
            // The tap is made only once no shown dialog is still showing, so it does not land
            // while a dialog is up.
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
            // pop_listview3 is tapped while it is visible, otherwise pop_listview2; which list is
            // visible tells which stage of the picker is up.
            View big = a.findViewById(R.id.pop_listview3);
            ((ListView) (big.getVisibility() == View.VISIBLE ? big : a.findViewById(R.id.pop_listview2))).performItemClick(null, row, row);
        }
        a.findViewById(R.id.tv_sure_pop).performClick();
        // The confirm must finish with the expected code: 15 for the filter screen's pickers, 13
        // for the quick filter.
        assertEquals(code, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    /**
     * Joins the price, pinpai and sort extras with spaces; a missing extra shows as "null", and an
     * empty one leaves a double space.
     */
    private static String filter(Activity f) {
        Intent r = shadowOf(f).getResultIntent();
        return r.getStringExtra("price") + " " + r.getStringExtra("pinpai") + " " + r.getStringExtra("sort");
    }

    @Test
    public void thePicksGoBackToTheListAndClearingResetsThemAll() {
        ProductSaiXuan1Activity f = Robolectric.buildActivity(ProductSaiXuan1Activity.class).setup().get();
        // Each entry is the row to touch, followed by the picker taps: price row 2, brand row 1,
        // and sort big row 1 then small row 1.
        for (int[] p : new int[][] {{R.id.saixuan_price_lay, 2}, {R.id.saixuan_pinpai_lay, 1}, {R.id.saixuan_sort_lay, 1, 1}}) {
            touch(f.findViewById(p[0]));
            // The touched row starts the picker; that intent builds every picker here as
            // SaXuanPriceActivity, so the picker sees the extras the row sent.
            Intent asked = shadowOf(f).getNextStartedActivity();
            Activity picker = Robolectric.buildActivity(SaXuanPriceActivity.class, asked).setup().get();
            // Request code 15 plus the picker's result intent reaches the filter screen as its
            // onActivityResult would.
            shadowOf(f).receiveResult(asked, 15, pick(picker, 15, Arrays.copyOfRange(p, 1, p.length)));
        }
        // The sort label shows the small category picked, not the big one.
        assertEquals("螺丝刀", ((TextView) f.findViewById(R.id.sort_tv_all)).getText().toString());
        touch(f.findViewById(R.id.sure_pop));
        // The three values handed back are the ids behind the picks, not the row numbers tapped.
        assertEquals("2 2 22", filter(f));

        // A fresh screen, so clearing is checked without any earlier picks.
        f = Robolectric.buildActivity(ProductSaiXuan1Activity.class).setup().get();
        touch(f.findViewById(R.id.clear_caixuan));
        touch(f.findViewById(R.id.sure_pop));
        // "0" is the row "全部", which the list maps to no price range; "" would keep the old one.
        assertEquals("0  ", filter(f));
    }

    @Test
    public void theQuickFilterAnswersKindAndIdAndNoPickerAnswersBeforeItsList() {
        // q is the quick filter with flag 1, p the price picker with type 1.
        Activity q, p;
        synchronized (backend) { // the stand-in answers nothing before this block ends
            q = Robolectric.buildActivity(ProductSaiXuanActivity.class, new Intent().putExtra("flag", 1)).setup().get();
            q.findViewById(R.id.tv_sure_pop).performClick();
            p = Robolectric.buildActivity(SaXuanPriceActivity.class, new Intent().putExtra("type", 1)).setup().get();
            p.findViewById(R.id.tv_sure_pop).performClick();
        }
        // A confirm made before either list has loaded must not finish the screen.
        assertFalse(q.isFinishing() || p.isFinishing());
        // Once the list has loaded, row 2 with code 13 answers id "3".
        assertEquals("3", pick(q, 13, 2).getStringExtra("id"));
        // With flag 2, the picker shows two lists, so rows 0 then 1 are tapped; the result hands
        // flag 2 back with the small category's id 12.
        Intent r = pick(Robolectric.buildActivity(ProductSaiXuanActivity.class, new Intent().putExtra("flag", 2)).setup().get(), 13, 0, 1);
        assertEquals("2 12", r.getIntExtra("flag", -1) + " " + r.getStringExtra("id"));
    }

    /**
     * An absent adapter yields "", so waitFor can poll before the list has been filled.
     */
    private static String sets(ListView list) {
        String names = "";
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names += ((TaoZhuangInfo) list.getAdapter().getItem(i)).getName() + " ";
        }
        return names.trim();
    }

    /** The count of a goods list and the texts of its row i. */
    private static String row(Activity a, int i) {
        // Builds row i with a null convertView, so its texts come from getView and not from what
        // is on screen.
        ListView list = a.findViewById(R.id.listview);
        View v = list.getAdapter().getView(i, null, list);
        return list.getAdapter().getCount() + ": " + ((TextView) v.findViewById(R.id.taozhuang_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.taozhuang_price)).getText() + " " + ((TextView) v.findViewById(R.id.taozhuang_num)).getText();
    }

    @Test
    public void setsByKindAndKeywordOpenTheirGoodsAndPrice() throws Exception {
        TaoZhuangTeHuiActivity a = Robolectric.buildActivity(TaoZhuangTeHuiActivity.class).setup().get();
        ListView list = a.findViewById(R.id.taozhuangtehui_listview);
        // Before any search, the list holds both sets of the default kind.
        waitFor(() -> sets(list).equals("家用工具套装 电工入门套装"));
        // An empty keyword sends nothing and only toasts.
        a.findViewById(R.id.taozhuang_btn_search).performClick();
        waitForToast("搜索关键字为空");
        ((EditText) a.findViewById(R.id.taozhuang_et_key)).setText("电工");
        a.findViewById(R.id.taozhuang_btn_search).performClick();
        assertEquals(0, list.getCount()); // the old rows go at once
        waitFor(() -> sets(list).equals("电工入门套装"));

        // The intent for the keyword's set is kept and opened later, after the kind has changed.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(a).getNextStartedActivity();
        // Switching kind also empties the list at once, then shows the other kind's set.
        a.findViewById(R.id.haohua_taozhuang).performClick();
        assertEquals(0, list.getCount());
        waitFor(() -> sets(list).equals("豪华五金套装"));

        TeHuiTaoZhuangActivity t = Robolectric.buildActivity(TeHuiTaoZhuangActivity.class, opened).setup().get();
        // The detail waits on its own request for the set's total.
        waitFor(() -> ((TextView) t.findViewById(R.id.taozhuang_allprice)).getText().toString().equals("套装价：￥229"));
        // Row 1 is the second of two goods: name, price ￥25 and count X2.
        assertEquals("2: 世达螺丝刀 ￥25 X2", row(t, 1));
        ((ListView) t.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        // Tapping a good opens it by its id, here "4".
        assertEquals("4", shadowOf(t).getNextStartedActivity().getStringExtra("id"));

        PullToRefreshBase<?> pulled = a.findViewById(R.id.taozhuang_scrollview);
        // With the network off, a pull-up must leave the list not refreshing instead of keeping
        // the spinner.
        network(false);
        // setRefreshing(false) enters the refreshing state without scrolling; pullUp then calls
        // the listener directly.
        pulled.setRefreshing(false); // a finger's pull while offline
        pullUp(pulled);
        assertFalse(pulled.isRefreshing());
    }

    @Test
    public void theBundleListShowsTheGoodsHandedToIt() {
        ArrayList<CarInfo> goods = new ArrayList<>();
        for (String[] g : new String[][] {{"博世冲击钻", "299", "2"}, {"世达扳手套装", "89", "1"}}) {
            CarInfo c = new CarInfo();
            c.setName(g[0]);
            c.setPrice(g[1]);
            c.setNum(g[2]);
            goods.add(c);
        }
        // The goods travel as one Serializable ArrayList under "product".
        ProductQingDanActivity a = Robolectric.buildActivity(ProductQingDanActivity.class, new Intent().putExtra("product", goods)).setup().get();
        // Row 1 is the second good; the count 2 is the size of the list handed in.
        assertEquals("2: 世达扳手套装 89 X1", row(a, 1));
    }
}
