/*
 * Drives the points-mall screens against a Backend that each test starts fresh, with user 1 logged
 * in. The screens covered are the goods grid with its sorts, price ranges and paging, the goods
 * detail and exchange form, the address picker and the points history. Most tests change backend
 * data first, then open screens with ServiceScreensTest.open and wait until the views show what
 * the backend holds, so assertions run only after the screens' loads have landed. Screen chains
 * are walked by feeding the intent one screen started into the next.
 */
package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.*;
import static com.selnolin.yiteli.activity.BaikeCollectsTest.cells;
import static com.selnolin.yiteli.activity.ServiceScreensTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selnolin.yiteli.R;

import backend.Backend;

import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {
    /**
     * The refusal text an exchange must report when points run short. Both refusal paths in
     * anExchangeTheBalanceCannotCoverIsRefused compare against it: once as the reason extra of the
     * started screen and once as the fail screen's label.
     */
    private static final String SHORT = "您的积分不足，无法兑换该商品";
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        logIn(backend, "1");
    }

    /**
     * Each goods cell's points label, read through BaikeCollectsTest.cells in grid order; its size
     * doubles as the count of goods shown.
     */
    private static List<String> costs(GridView g) {
        return cells(g, R.id.jifen_item_tv);
    }

    /**
     * Returns the grid only once it holds exactly the given number of cells, so callers index
     * cells after the first load has filled it and not while it is still empty.
     */
    private static GridView mall(JiFenShangChangActivity a, int goods) {
        GridView g = a.findViewById(R.id.jifenshangcheng_gridview);
        waitFor(() -> costs(g).size() == goods);
        return g;
    }

    /** Comes back to the exchange screen with what the address screen answered: the second address. */
    private static void backWithTheSecondAddress(ActivityController<JiFenDuiHuanPopActivity> c, ShouhuoAddressActivity s) {
        // Feeds the address screen's result code and intent back to the exchange screen under the
        // address screen's class, which is how the exchange screen tells this answer apart.
        JiFenDuiHuanPopActivity p = c.get();
        // The screen is paused before the result and resumed after, as on a real return, so the
        // reload on resume runs with the address screen's answer in hand.
        c.pause();
        shadowOf(p).receiveResult(new Intent(p, ShouhuoAddressActivity.class), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        c.resume();
        // The dialog shown after resume is the reload's loading dialog; waiting for it to close
        // means the address read below is the reloaded one.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertTrue(text(p, R.id.jifen_duihuan_address).endsWith("科技园路2号"));
    }

    /**
     * The filter popup is reached through the activity's private popupWindow field; price is the
     * view id of one range button inside it, not an amount.
     */
    private static void range(JiFenShangChangActivity a, int price) throws Exception {
        a.findViewById(R.id.jfsc_tv3).performClick();
        View pop = ((PopupWindow) field(a, "popupWindow")).getContentView();
        pop.findViewById(price).performClick();
        pop.findViewById(R.id.jifen_saixuan_sure).performClick();
    }

    @Test
    public void goodsByOrderAndRangePageByPage() throws Exception {
        for (int i = 4; i <= 12; i++) {
            // Nine goods at 100 points, ids 4 to 12, join the three seed goods at 6000, 1500 and
            // 500, making twelve: a first page of ten leaves two for the next.
            backend.list("pointsGoods").add(JsonParser.parseString("{id:'" + i + "',name:'手套',inte:'100'}"));
        }
        JiFenShangChangActivity a = open(JiFenShangChangActivity.class, null);
        GridView g = mall(a, 10);
        // Balance 1200 comes from the seed. Cell 9 holds 6000, so in the default order the nine
        // added goods fill cells 0 to 8 ahead of the seed goods.
        assertEquals("当前积分：1200 6000积分", text(a, R.id.infe_jfsc) + " " + costs(g).get(9));
        PullToRefreshBase<?> sv = a.findViewById(R.id.jifen_ScrollView);
        ((PullToRefreshBase.OnRefreshListener2) field(sv, "mOnRefreshListener2")).onPullUpToRefresh(sv);
        waitFor(() -> costs(g).size() == 12);
        // Page two appends only the two remaining seed goods, 1500 then 500.
        assertEquals(asList("1500积分", "500积分"), costs(g).subList(10, 12));

        a.findViewById(R.id.jfsc_tv2).performClick(); // fewest points first
        // A new sort restarts at one page of ten. Nine 100s followed by 500 at cell 9 shows the
        // cheapest come first.
        waitFor(() -> costs(g).size() == 10 && costs(g).get(9).equals("500积分"));
        range(a, R.id.jifen_saoxuan_price2);
        // Of all twelve goods, only the 1500 one falls in the second range.
        waitFor(() -> costs(g).equals(asList("1500积分")));
        range(a, R.id.jifen_saoxuan_price3);
        waitForToast("暂无数据");
        assertEquals(0, costs(g).size());
        a.findViewById(R.id.guize_item_btn).performClick();
        // The rules button opens the info screen with type 3, the type that shows the points rules
        // in ServiceScreensTest.infoPagesShowTheRuleOrThePushByType.
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void anExchangeToAnotherAddressTakesThePointsAndIsInTheHistory() {
        network(false); // a detail that could not load has nothing to exchange
        JFDHGoodDetailActivity off = open(JFDHGoodDetailActivity.class, new Intent().putExtra("id", "1"));
        touch(off.findViewById(R.id.jfsc_detail_duihuan));
        // With the detail unloaded, tapping exchange starts no screen at all.
        assertNull(shadowOf(off).getNextStartedActivity());
        network(true);
        JiFenShangChangActivity a = open(JiFenShangChangActivity.class, null);
        // Position 2 of the three seed goods is 工具收纳包 at 500 points.
        mall(a, 3).performItemClick(null, 2, 0);
        JFDHGoodDetailActivity d = open(JFDHGoodDetailActivity.class, shadowOf(a).getNextStartedActivity());
        waitFor(() -> "工具收纳包".equals(text(d, R.id.jfsc_detail_name)));
        assertEquals("500 邮费：包邮", text(d, R.id.jfsc_detail_jifen) + " " + text(d, R.id.jfsc_detail_youfei));
        touch(d.findViewById(R.id.jfsc_detail_duihuan));
        // Built as a kept controller rather than through open, so the test can pause and resume
        // this screen later when the address screen answers.
        ActivityController<JiFenDuiHuanPopActivity> c = Robolectric.buildActivity(JiFenDuiHuanPopActivity.class,
                shadowOf(d).getNextStartedActivity()).setup();
        JiFenDuiHuanPopActivity p = c.get();
        // The default address shows first.
        waitFor(() -> text(p, R.id.jifen_duihuan_address).endsWith("中关村大街1号"));

        // Another address: picking it makes it the default, and the screen shows it on return.
        touch(p.findViewById(R.id.lay_person_tx));
        // The address screen is opened with the intent the exchange screen started, so its result
        // belongs to that request.
        ShouhuoAddressActivity s = open(ShouhuoAddressActivity.class, shadowOf(p).getNextStartedActivity());
        ListView lv = s.findViewById(R.id.address_listview);
        waitFor(() -> lv.getChildCount() == 2);
        // Row 1 is the second address; clicking it makes it the default on the backend, which the
        // toast acknowledges.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        waitForToast("修改成功");
        backWithTheSecondAddress(c, s);

        touch(p.findViewById(R.id.tijiao_order));
        // Submitting finishes the form and starts the success screen, whose price label must read
        // the 500 spent.
        waitFor(p::isFinishing);
        assertEquals("500积分", text(open(ResultSuccessActivity.class, shadowOf(p).getNextStartedActivity()), R.id.tv_price_duihuan_success));
        MyJiFenActivity h = open(MyJiFenActivity.class, null);
        ListView history = h.findViewById(R.id.myjifen_listview);
        // Two history rows: the seed's registration credit and this exchange, which comes first.
        // The balance is 1200 less 500, which is 700.
        waitFor(() -> rows(history).size() == 2);
        assertEquals("当前积分：700 工具收纳包 -500", text(h, R.id.jifen_text) + " "
                + texts(history, R.id.myjifen_tv1).get(0) + " " + texts(history, R.id.myjifen_tv2).get(0));
    }

    @Test
    public void aSortPressedWhileTheLastLoadsIsTheOneShown() {
        JiFenShangChangActivity a = open(JiFenShangChangActivity.class, null);
        GridView g = mall(a, 3);
        synchronized (backend) { // the server holds the newest-first load while fewest-first is pressed
            a.findViewById(R.id.jfsc_tv1).performClick();
            a.findViewById(R.id.jfsc_tv2).performClick();
        }
        // Only the later click's fewest-first order may end on screen (500, 1500, 6000), even
        // though the earlier newest-first reply is released at the same moment.
        waitFor(() -> costs(g).equals(asList("500积分", "1500积分", "6000积分")));
    }

    @Test
    public void anAddressPickedWithNoDefaultIsKeptWhenItCouldNotBecomeTheDefault() {
        // Clearing isdefa on user 1's address leaves the user with no default, so the exchange
        // form warns and shows no address.
        backend.find("addresses", "uaid", "1").addProperty("isdefa", 0);
        JiFenShangChangActivity a = open(JiFenShangChangActivity.class, null);
        GridView g = mall(a, 3);
        // The exchange button inside a freshly built cell for position 2 opens the form directly,
        // skipping the detail screen.
        g.getAdapter().getView(2, null, g).findViewById(R.id.jifen_item_btn).performClick();
        ActivityController<JiFenDuiHuanPopActivity> c = Robolectric.buildActivity(JiFenDuiHuanPopActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        JiFenDuiHuanPopActivity p = c.get();
        waitForToast("无默认地址");
        touch(p.findViewById(R.id.lay_person_tx));
        ShouhuoAddressActivity s = open(ShouhuoAddressActivity.class, shadowOf(p).getNextStartedActivity());
        ListView lv = s.findViewById(R.id.address_listview);
        waitFor(() -> lv.getChildCount() == 2);
        // The pick is made offline, so making it the default fails. The picked address must still
        // come back to the form, which backWithTheSecondAddress checks.
        network(false);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        network(true);
        backWithTheSecondAddress(c, s);
    }

    @Test
    public void anExchangeTheBalanceCannotCoverIsRefused() {
        JiFenShangChangActivity a = open(JiFenShangChangActivity.class, null);
        GridView g = mall(a, 3);
        // After this change the backend holds 300, while the mall screen still shows the 1200 it
        // loaded.
        backend.find("users", "uid", "1").addProperty("inte", 300); // spent since: the mall's 1200 is stale

        g.getAdapter().getView(1, null, g).findViewById(R.id.jifen_item_btn).performClick(); // 1500: past what the screen knows
        JiFenDuiHuanPopActivity p = open(JiFenDuiHuanPopActivity.class, shadowOf(a).getNextStartedActivity());
        touch(p.findViewById(R.id.tijiao_order));
        // The 1500 exchange is refused at once against the screen's 1200, with no wait for any
        // reply. A screen starts with SHORT as its reason, and the form stays open.
        assertEquals(SHORT, shadowOf(p).getNextStartedActivity().getStringExtra("reason"));
        assertFalse(p.isFinishing());

        g.getAdapter().getView(2, null, g).findViewById(R.id.jifen_item_btn).performClick(); // 500: the stand-in refuses
        JiFenDuiHuanPopActivity q = open(JiFenDuiHuanPopActivity.class, shadowOf(a).getNextStartedActivity());
        waitFor(() -> text(q, R.id.jifen_duihuan_address).endsWith("中关村大街1号"));
        touch(q.findViewById(R.id.tijiao_order));
        // 500 fits the stale 1200, so the form sends it. The backend, holding only 300, refuses:
        // the form finishes into the fail screen showing SHORT.
        waitFor(q::isFinishing);
        assertEquals(SHORT, text(open(ResultFailActivity.class, shadowOf(q).getNextStartedActivity()), R.id.tv_price_duihuan_fail));
        // The refused exchange leaves the balance untouched.
        assertEquals(300, backend.find("users", "uid", "1").get("inte").getAsInt());
    }
}
