/*
 * Tests the categories and cart tabs of MainActivity, and holds static helpers the other screen
 * tests import, such as pullUp and rows. The helpers unwrap list adapters, build row views from
 * the adapter, read texts, and start screens through Robolectric. Requests that must arrive late
 * are held back, either by a latch task on a fragment's executor or by holding the backend's
 * monitor. This lets a test change its selection, or leave, before answers come; waitFor then
 * polls for the end state.
 */
package com.selnolin.yiteli.fragment;

import static com.selnolin.yiteli.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.activity.GongJuSortListViewActivity;
import com.selnolin.yiteli.share.Params;

import backend.Backend;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The categories and cart tabs; and the helpers the core's screen tests share. */
@RunWith(RobolectricTestRunner.class)
public class CoreTabsTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        // Set before each test, before any screen is built.
        Params.IndexTag = 1;
    }

    /** The rows of a list, without the header a pull-to-refresh list adds. */
    public static Adapter rows(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        // Pull-to-refresh lists wrap their adapter to add a header; any other adapter, or null, is
        // returned as is.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    public static View row(AdapterView<?> list, int i) {
        // A fresh view from getView, so a click reaches the listeners the adapter sets while
        // building the row.
        return rows(list).getView(i, null, list);
    }

    /** The texts of view id in the rows of a list. */
    public static String texts(AdapterView<?> list, int id) {
        String s = "";
        // An absent adapter gives "", which keeps waitFor polling until rows exist.
        for (int i = 0; rows(list) != null && i < rows(list).getCount(); i++) {
            s += " " + ((TextView) row(list, i).findViewById(id)).getText();
        }
        return s.trim();
    }

    /** A finger's tap on the screen's view id, for views that act on a touch. */
    public static void press(Activity a, int id) {
        // Uses touch rather than performClick, for views whose action is wired to touch events.
        touch(a.findViewById(id));
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The texts of the screen's views ids. */
    public static String text(Activity a, int... ids) {
        String s = "";
        for (int id : ids) {
            s += " " + ((TextView) a.findViewById(id)).getText();
        }
        return s.trim();
    }

    /** Waits until the latest dialog, the screen's progress dialog, is closed. */
    public static void loaded() {
        // Expects the screen to have shown a dialog already; it polls until that dialog is closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    public static void pullUp(PullToRefreshBase<?> list) throws Exception {
        // The library keeps the two-way listener in this private field; reflection calls its
        // pull-up method directly, so load-more runs without a gesture.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(list)).onPullUpToRefresh(list);
    }

    /** The fields of a stand-in record. */
    public static String f(JsonObject o, String... keys) {
        String s = "";
        for (String k : keys) {
            // Each value is read as a string and joined with single spaces.
            s += " " + o.get(k).getAsString();
        }
        return s.trim();
    }

    public static AdapterView<?> ptr(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the activity started last. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each started screen is opened only once.
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void categoriesListTheirSmallCategoriesAndBrandsAndOpenTheirGoods() {
        var m = open(MainActivity.class, null);
        click(m, R.id.lay_sort);
        AdapterView<?> small = m.findViewById(R.id.sort_gridview1), brands = m.findViewById(R.id.sort_gridview2);
        ListView cats = m.findViewById(R.id.sort_listview);
        // Category 1 is tapped while the gate is shut and only then released; the small list must
        // end on category 1's items.
        CountDownLatch gate = new CountDownLatch(1); // holds the first category's requests
        ((sortfragment) tab(m, R.id.lay_sort)).executor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
        });
        waitFor(() -> cats.getAdapter() != null);
        cats.performItemClick(null, 1, 1);
        gate.countDown();
        waitFor(() -> texts(small, R.id.sort_grid1_button).equals("扳手 螺丝刀"));
        // Switching to category 0 and back checks that each tap replaces the list rather than
        // adding to it.
        cats.performItemClick(null, 0, 0);
        waitFor(() -> texts(small, R.id.sort_grid1_button).equals("电钻 角磨机"));
        cats.performItemClick(null, 1, 1);
        waitFor(() -> texts(small, R.id.sort_grid1_button).equals("扳手 螺丝刀"));
        row(small, 1).findViewById(R.id.sort_grid1_button).performClick();
        // Row 1 of the small list opens its goods with tid 22.
        assertEquals("22", shadowOf(m).getNextStartedActivity().getStringExtra("tid"));
        row(brands, 0).findViewById(R.id.sort_img_pinpai).performClick(); // 世达, the one brand of these goods
        // The brand opens with bid 3, and only one brand is listed.
        assertEquals("3 1", shadowOf(m).getNextStartedActivity().getStringExtra("bid") + " " + rows(brands).getCount());

        // The separate category screen for id 2 lists the same small categories; its row 0 opens
        // tid 21.
        var g = open(GongJuSortListViewActivity.class, new Intent().putExtra("id", "2"));
        ListView list = g.findViewById(R.id.listview);
        waitFor(() -> texts(list, R.id.sort_name).equals("扳手 螺丝刀"));
        list.performItemClick(null, 0, 0);
        assertEquals("21", shadowOf(g).getNextStartedActivity().getStringExtra("tid"));
    }

    private static Fragment tab(MainActivity m, int id) {
        // FragmentPagerAdapter tags each fragment with the container id and its item id; here the
        // tab's view id serves as the item id.
        return m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + id);
    }

    @Test
    public void leavingWhileTheHomeAndCategoriesTabsLoadIsNoCrash() throws Exception {
        // Any exception thrown on any thread lands in crash[0]; the finally puts back the previous
        // handler.
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            var c = Robolectric.buildActivity(MainActivity.class).setup();
            var m = c.get();
            click(m, R.id.lay_sort);
            ListView cats = m.findViewById(R.id.sort_listview);
            waitFor(() -> cats.getAdapter() != null);
            var home = (shouyefragment) tab(m, R.id.lay_shouye);
            var sort = (sortfragment) tab(m, R.id.lay_sort);
            synchronized (backend) { // the answers come after the user has left
                // The tap, the switch of tab and the teardown all happen before any answer comes.
                cats.performItemClick(null, 1, 1);
                click(m, R.id.lay_shouye);
                c.pause().stop().destroy();
            }
            // An empty task on each executor, waited on for up to 10 seconds, gives the loads
            // queued before it time to run.
            home.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            sort.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            // Runs the UI work those loads posted to the main looper against the destroyed screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    @Test
    public void theCartTabChangesACountChecksOutAndDeletes() {
        // Two cart rows: gsid 101 with count 1, and gsid 301 with count 2.
        backend.list("carts").add(JsonParser.parseString("{id: '1', uid: '1', gsid: '101', num: 1, type: '0'}"));
        backend.list("carts").add(JsonParser.parseString("{id: '2', uid: '1', gsid: '301', num: 2, type: '0'}"));
        // Logged in only after the cart rows exist, so the first load sees both.
        logIn(backend, "1");
        var c = Robolectric.buildActivity(MainActivity.class).setup();
        var m = c.get();
        click(m, R.id.lay_car);
        ListView list = m.findViewById(R.id.car_listview);
        waitFor(() -> text(m, R.id.tv_heji).equals("合计：￥477.0")); // 299 + 2 × 89
        View first = row(list, 0);
        ((EditText) first.findViewById(R.id.et_num)).setText(""); // an emptied count is the row's own
        // Plus counts on from 1, not from the empty text: 2 × 299 + 2 × 89 = 776.
        first.findViewById(R.id.btn_jia).performClick();
        waitFor(() -> text(m, R.id.tv_heji).equals("合计：￥776.0"));
        row(list, 0).findViewById(R.id.ck_car).performClick();
        // Unticking row 0 leaves 178; the total of 194 includes 16 shipping.
        assertEquals("合计：￥178.0 总金额：￥194.0 去结算(1)", text(m, R.id.tv_heji, R.id.tv_zongjine, R.id.jiesuan_car));
        press(m, R.id.jiesuan_car);
        Intent order = shadowOf(m).getNextStartedActivity();
        // Checkout hands on the ticked sum and the shipping as strings.
        assertEquals("178.0 16.0", order.getStringExtra("tv_heji") + " " + order.getStringExtra("allship"));

        backend.list("carts").remove(1); // as the order placed from the form does
        // The pause and resume reload the cart; the remaining row is 2 × 299 = 598.
        c.pause().resume();
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("合计：￥598.0 去结算(1)", text(m, R.id.tv_heji, R.id.jiesuan_car)); // all that is left is ticked
        // tv_delect switches to delete mode, and the delete button removes the ticked row.
        click(m, R.id.tv_delect);
        press(m, R.id.btn_car_delete);
        waitForToast("删除成功");
        waitFor(() -> rows(list).getCount() == 0);
    }

    @Test
    public void aCartThatGainsAnItemWhileACountChangesSelectsItToo() {
        backend.list("carts").add(JsonParser.parseString("{id: '1', uid: '1', gsid: '101', num: 1, type: '0'}"));
        logIn(backend, "1");
        var m = open(MainActivity.class, null);
        click(m, R.id.lay_car);
        ListView list = m.findViewById(R.id.car_listview);
        waitFor(() -> text(m, R.id.tv_heji).equals("合计：￥299.0"));
        // The count goes to 2, giving 598, and the reload that follows it must pick up the row
        // added meanwhile.
        row(list, 0).findViewById(R.id.btn_jia).performClick();
        synchronized (backend) { // put in the cart elsewhere before the count's reload
            backend.list("carts").add(JsonParser.parseString("{id: '2', uid: '1', gsid: '301', num: 2, type: '0'}"));
        }
        // 598 + 2 × 89 = 776, with both rows ticked for checkout.
        waitFor(() -> text(m, R.id.tv_heji, R.id.jiesuan_car).equals("合计：￥776.0 去结算(2)"));
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.ck_car)).isChecked());
    }

    @Test
    public void theCartAddsUpWhereTheDecimalSeparatorIsAComma() {
        Locale was = Locale.getDefault();
        // In the German locale, the default decimal separator is a comma; the total must still
        // read 299.0 with a point.
        Locale.setDefault(Locale.GERMANY);
        try {
            backend.list("carts").add(JsonParser.parseString("{id: '1', uid: '1', gsid: '101', num: 1, type: '0'}"));
            logIn(backend, "1");
            var m = open(MainActivity.class, null);
            click(m, R.id.lay_car);
            waitFor(() -> text(m, R.id.tv_heji).equals("合计：￥299.0"));
        } finally {
            // The default locale is put back even if the wait fails.
            Locale.setDefault(was);
        }
    }
}
