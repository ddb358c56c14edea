package com.selnolin.yiteli.fragment;

import static com.selnolin.yiteli.Screens.logIn;
import static com.selnolin.yiteli.Screens.touch;
import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.activity.CarActivity;
import com.selnolin.yiteli.activity.GongJuSortListViewActivity;
import com.selnolin.yiteli.share.Params;

import backend.Backend;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The categories tab and the cart, as a tab of the main screen and as CarActivity. */
@RunWith(RobolectricTestRunner.class)
public class CoreTabsTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        Params.IndexTag = 1;
    }

    /** The rows' adapter of a list, without the headers a pull-to-refresh list adds. */
    public static Adapter rows(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row i of a list, as its adapter makes it. */
    public static View row(AdapterView<?> list, int i) {
        return rows(list).getView(i, null, list);
    }

    /** The texts of view id in each row of a list. */
    public static String texts(AdapterView<?> list, int id) {
        String s = "";
        for (int i = 0; rows(list) != null && i < rows(list).getCount(); i++) {
            s += ((TextView) row(list, i).findViewById(id)).getText() + " ";
        }
        return s.trim();
    }

    @Test
    public void categoriesShowTheirSmallCategoriesAndBrandsAndOpenTheirGoods() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.lay_sort).performClick();
        ListView big = m.findViewById(R.id.sort_listview);
        AdapterView<?> small = m.findViewById(R.id.sort_gridview1), brands = m.findViewById(R.id.sort_gridview2);
        waitFor(() -> brands.getAdapter() != null);
        assertEquals("电钻 角磨机 2", texts(small, R.id.sort_grid1_button) + " " + brands.getAdapter().getCount());
        big.performItemClick(null, 1, 1);
        waitFor(() -> texts(small, R.id.sort_grid1_button).equals("扳手 螺丝刀"));
        assertEquals(1, brands.getAdapter().getCount());
        row(small, 1).findViewById(R.id.sort_grid1_button).performClick();
        assertEquals("22", shadowOf(m).getNextStartedActivity().getStringExtra("tid"));
        row(brands, 0).findViewById(R.id.sort_img_pinpai).performClick();
        assertEquals("3", shadowOf(m).getNextStartedActivity().getStringExtra("bid"));
        // The home tab's categories open the same small categories as a list.
        Activity g = Robolectric.buildActivity(GongJuSortListViewActivity.class, new Intent().putExtra("id", "2")).setup().get();
        ListView list = g.findViewById(R.id.listview);
        waitFor(() -> texts(list, R.id.sort_name).equals("扳手 螺丝刀"));
        list.performItemClick(null, 0, 0);
        assertEquals("21", shadowOf(g).getNextStartedActivity().getStringExtra("tid"));
    }

    /**
     * Changes a quantity, unticks the first row and checks the second out; when the order has
     * taken that row out of the cart, the reload selects what is left, and the rest is deleted.
     */
    private void cart(Activity a, Runnable reload) {
        ListView list = a.findViewById(R.id.car_listview);
        TextView sum = a.findViewById(R.id.tv_heji), all = a.findViewById(R.id.tv_zongjine), pay = a.findViewById(R.id.jiesuan_car);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("合计：￥477.0 博世冲击钻 世达扳手套装", sum.getText() + " " + texts(list, R.id.car_title));
        row(list, 0).findViewById(R.id.btn_jia).performClick();
        waitFor(() -> sum.getText().toString().equals("合计：￥776.0"));
        row(list, 0).findViewById(R.id.ck_car).performClick();
        assertEquals("合计：￥178.0 总金额：￥194.0 去结算(1)", sum.getText() + " " + all.getText() + " " + pay.getText());
        touch(pay);
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals("1 178.0 16.0", ((List<?>) order.getSerializableExtra("isCheckProduct")).size() + " "
                + order.getStringExtra("tv_heji") + " " + order.getStringExtra("allship"));
        backend.list("carts").remove(1); // as the order placed from the form does
        reload.run();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("合计：￥598.0 去结算(1)", sum.getText() + " " + pay.getText());
        a.findViewById(R.id.tv_delect).performClick();
        touch(a.findViewById(R.id.btn_car_delete));
        waitForToast("删除成功");
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, backend.list("carts").size());
    }

    private void fillCart() {
        backend.list("carts").add(JsonParser.parseString("{id: '1', uid: '1', gid: '1', gsid: '101', num: 1, type: '0'}"));
        backend.list("carts").add(JsonParser.parseString("{id: '2', uid: '1', gid: '3', gsid: '301', num: 2, type: '0'}"));
        logIn(backend, "1");
    }

    @Test
    public void theCartTabChangesChecksOutAndDeletes() {
        fillCart();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.lay_car).performClick();
        cart(c.get(), () -> c.pause().resume());
    }

    @Test
    public void theCartScreenDoesTheSame() {
        fillCart();
        ActivityController<CarActivity> c = Robolectric.buildActivity(CarActivity.class).setup();
        cart(c.get(), () -> c.pause().resume());
        c.get().findViewById(R.id.btn_back).performClick();
        assertEquals(true, c.get().isFinishing());
    }
}
