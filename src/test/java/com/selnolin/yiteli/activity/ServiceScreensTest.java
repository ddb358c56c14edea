/*
 * Exercises the service-side screens against a fresh Backend with user 1 logged in: help,
 * feedback, messages, info pages, points history, customer service, stores with their map, and
 * technical guides. Its static helpers are used by other activity tests too. open builds and fully
 * starts a screen; list, rows and texts read list contents straight from adapters; text and page
 * read labels and web content; field reaches private state by reflection. Tests that need a reply
 * held back act inside a block synchronized on the backend, as their own comments describe.
 */
package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.logIn;
import static com.selnolin.yiteli.Screens.network;
import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.db.JiShuDbHelper;
import com.selnolin.yiteli.util.PreferencesUtils;

import backend.Backend;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imkit.RongIM;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        logIn(backend, "1");
    }

    /**
     * setup takes the screen through create, start, resume and visible, so the returned screen has
     * already started its first loads.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Pull-to-refresh lists wrap the ListView, so for those the inner refreshable view is
     * returned; any other non-ListView view fails the cast.
     */
    static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof ListView ? (ListView) v : ((PullToRefreshBase<ListView>) v).getRefreshableView();
    }

    static List<View> rows(ListView lv) {
        // A HeaderViewListAdapter appears once headers or footers are added. Unwrapping it keeps
        // the returned rows aligned with data items, so index 0 is the first item and never a
        // header.
        ListAdapter a = lv.getAdapter();
        a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        List<View> rows = new ArrayList<>();
        // Each row is built anew with no recycled view, so rows can be read even when the list was
        // never laid out. A list with no adapter yet yields an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            rows.add(a.getView(i, null, lv));
        }
        return rows;
    }

    static List<String> texts(ListView lv, int id) {
        List<String> texts = new ArrayList<>();
        rows(lv).forEach(r -> texts.add(text(r, id)));
        return texts;
    }

    static String text(Object screenOrView, int id) {
        // An activity is searched from its decor view, so ids anywhere in the window are found.
        // The id must name a TextView, or the cast fails.
        View v = screenOrView instanceof Activity ? ((Activity) screenOrView).getWindow().getDecorView() : (View) screenOrView;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String page(Activity a, int id) {
        // Reads the data of the last loadDataWithBaseURL call on the WebView. Before any such call
        // it returns an empty string, so callers can poll with contains without a null check.
        var l = shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL();
        return l == null ? "" : l.data;
    }

    static Object field(Object o, String name) throws Exception {
        // Walks from the runtime class up through its superclasses and returns the first field of
        // that name, so a subclass field hides one of the same name higher up. setAccessible lets
        // it read private fields. A name found in no class walks past Object to a null class and
        // throws NullPointerException.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
            }
        }
    }

    @Test
    public void helpListsTopicsAndOneOpens() {
        HelpActivity a = open(HelpActivity.class, null);
        ListView lv = list(a, R.id.help_listview);
        // The help list fills from the backend with three topics.
        waitFor(() -> texts(lv, R.id.help_textview).size() == 3);
        assertEquals("2.如何退换货", texts(lv, R.id.help_textview).get(1));
        // Position 2 opens the detail, whose page must carry that topic's answer text.
        lv.performItemClick(null, 2, 0);
        HelpDetailActivity d = open(HelpDetailActivity.class, shadowOf(a).getNextStartedActivity());
        waitFor(() -> page(d, R.id.help_detail_web).contains("在我的订单中申请售后"));
    }

    @Test
    public void feedbackIsKeptAndAnEmptyOneGetsThePrompt() {
        EditFanKuiActivity a = open(EditFanKuiActivity.class, null);
        EditText text = a.findViewById(R.id.et_context);
        // The submit button is taken as the fourth child of the text field's parent, so a layout
        // change there moves what is clicked.
        View submit = ((ViewGroup) text.getParent()).getChildAt(3);
        // An empty feedback is sent first and must get the failure prompt. The stored list checked
        // below then proves only the second one was kept.
        submit.performClick();
        waitForToast("反馈失败，请重试");
        text.setText("希望多上架些工具");
        submit.performClick();
        waitForToast("反馈成功");
        assertTrue(a.isFinishing());
        // The backend's suggestions list holds exactly one entry, tagged with user 1.
        assertEquals("[{\"uid\":\"1\",\"content\":\"希望多上架些工具\"}]", backend.list("suggestions").toString());
    }

    @Test
    public void messagesByTabAndAReadOneLosesItsDotOnReturn() throws Exception {
        // Kept as a controller so the screen can be paused and resumed the way it is on return
        // from a detail.
        ActivityController<MineMessageActivity> c = Robolectric.buildActivity(MineMessageActivity.class).setup();
        ListView lv = list(c.get(), R.id.tuijianhuiyuan_list);
        waitFor(() -> texts(lv, R.id.msg_title).equals(asList("五一大促", "新品上架")));
        // The system tab holds one message, still unread, so its dot is visible.
        c.get().findViewById(R.id.xitong_message).performClick();
        waitFor(() -> texts(lv, R.id.msg_title).equals(asList("订单已发货")));
        assertEquals(View.VISIBLE, rows(lv).get(0).findViewById(R.id.isread).getVisibility());
        lv.performItemClick(null, 1, 0);
        MyMessageDetailActivity d = open(MyMessageDetailActivity.class, shadowOf(c.get()).getNextStartedActivity());
        waitFor(() -> page(d, R.id.help_detail_web).contains("您的订单已发货"));
        assertEquals("订单已发货 2026-07-02", text(d, R.id.title) + " " + text(d, R.id.time));
        // Resuming reloads the list. The read message's dot must now be gone, and the list must
        // still hold the system tab's single message.
        c.pause().resume();
        waitFor(() -> rows(lv).get(0).findViewById(R.id.isread).getVisibility() == View.GONE);
        assertEquals(1, rows(lv).size());
        network(false);
        PullToRefreshBase<?> pull = c.get().findViewById(R.id.tuijianhuiyuan_list);
        // setRefreshing(false) puts the view into its refreshing state without scrolling, as a
        // pull does. The listener's handling of the offline load must then clear that state.
        pull.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener2) field(pull, "mOnRefreshListener2")).onPullDownToRefresh(pull);
        assertFalse(pull.isRefreshing()); // offline: told so, and the spinner stops
    }

    @Test
    public void infoPagesShowTheRuleOrThePushByType() {
        // Type 3 shows the points rules with a fixed title. Type 5, with an id and a title, shows
        // one pushed message under that title.
        Comp_InfoActivity a = open(Comp_InfoActivity.class, new Intent().putExtra("type", 3));
        waitFor(() -> page(a, R.id.web).contains("积分规则：每日签到得积分"));
        assertEquals("积分规则", text(a, R.id.tv_title));
        Comp_InfoActivity p = open(Comp_InfoActivity.class,
                new Intent().putExtra("type", 5).putExtra("id", "1").putExtra("title", "五一大促"));
        waitFor(() -> page(p, R.id.web).contains("全场满200减20"));
        assertEquals("五一大促", text(p, R.id.tv_title));
    }

    @Test
    public void myPointsShowTheBalanceAndPageThroughTheHistory() throws Exception {
        // Nine sign-ins and an exchange since the seed's 1200.
        for (int i = 0; i < 10; i++) {
            // Steps 0 to 8 add sign-ins and step 9 adds the exchange, so the exchange is added
            // last and lists first.
            backend.list("pointsHistory").add(JsonParser.parseString(i < 9
                    ? "{uid:'1',name:'签到',type:0,inte:10}" : "{uid:'1',name:'工具收纳包',type:1,inte:500}"));
        }
        // 1200 plus nine sign-ins at 10, less 500, is 790, set on the user so the balance matches
        // the history.
        backend.find("users", "uid", "1").addProperty("inte", 790);
        MyJiFenActivity a = open(MyJiFenActivity.class, null);
        ListView lv = a.findViewById(R.id.myjifen_listview);
        // The first page holds ten of the eleven rows: the ten added here plus the seed's
        // registration credit.
        waitFor(() -> rows(lv).size() == 10);
        assertEquals("当前积分：790", text(a, R.id.jifen_text));
        // The exchange lists first, shown as a deduction.
        assertEquals("-500", texts(lv, R.id.myjifen_tv2).get(0));
        PullToRefreshBase<?> sv = a.findViewById(R.id.my_jifen_ScrollView);
        ((PullToRefreshBase.OnRefreshListener2) field(sv, "mOnRefreshListener2")).onPullUpToRefresh(sv);
        waitFor(() -> rows(lv).size() == 11);
        // Page two appends the one remaining row, the seed's registration credit, at index 10.
        assertEquals("注册赠送", texts(lv, R.id.myjifen_tv1).get(10));
    }

    @Test
    public void customerServiceOpensChatsAndOffersThePhone() throws Exception {
        network(false); // nothing loads: the rows and the phone do nothing
        KeFuActivity off = open(KeFuActivity.class, null);
        off.findViewById(R.id.souhou_lay).performClick();
        // Offline, the after-sales row must not register a chat user under a null id in RongIM's
        // private cache.
        assertFalse(((Map<?, ?>) field(RongIM.getInstance(), "userInfoCache")).containsKey(null));
        off.findViewById(R.id.kefu_phone).performClick();
        assertNull(shadowOf(off).getNextStartedActivity());
        network(true);
        KeFuActivity a = open(KeFuActivity.class, null);
        // The service name saved in preferences signals that the customer-service data has loaded.
        waitFor(() -> "小易".equals(PreferencesUtils.getString(a, "name")));
        a.findViewById(R.id.souhou_lay).performClick();
        // Once loaded, the after-sales row opens a chat whose target is kefu2.
        assertEquals("kefu2", shadowOf(a).getNextStartedActivity().getData().getQueryParameter("targetId"));
        a.findViewById(R.id.kefu_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("联系电话:4000000000", ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        // Confirming the dialog starts a dial intent for the same number it showed.
        dialog.findViewById(R.id.sure).performClick();
        assertEquals("tel:4000000000", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void storesListOpensADetailWithPhotosAndItsMap() throws Exception {
        MenDianShowActivity a = open(MenDianShowActivity.class, null);
        ListView lv = list(a, R.id.showmd_listview);
        GridView partners = a.findViewById(R.id.showmd_gridview);
        // The partners grid reaching two items signals the load has finished; the store list is
        // read only after that.
        waitFor(() -> partners.getAdapter() != null && partners.getAdapter().getCount() == 2);
        assertEquals(asList("海淀旗舰店", "天河体验店"), texts(lv, R.id.mdshow_name));
        rows(lv).get(0).findViewById(R.id.tolook).performClick();
        MenDianDetailActivity d = open(MenDianDetailActivity.class, shadowOf(a).getNextStartedActivity());
        waitFor(() -> "海淀旗舰店".equals(text(d, R.id.tv_title)));
        assertEquals("北京市海淀区中关村大街1号", text(d, R.id.md_address));
        // img3 opens a dialog with a pager over the store's two photos, and item 1 is built as a
        // PhotoView.
        d.findViewById(R.id.img3_mdshow).performClick();
        ViewPager photos = ShadowDialog.getLatestDialog().findViewById(R.id.img_bg);
        assertEquals(2, photos.getAdapter().getCount());
        assertTrue(photos.getAdapter().instantiateItem(photos, 1) instanceof PhotoView);

        d.findViewById(R.id.map_lookMap).performClick();
        LocationDemo map = open(LocationDemo.class, shadowOf(d).getNextStartedActivity());
        // The map's state lives in private fields, so the centre, marker list and info bubble are
        // all read by reflection.
        Object m = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        LatLng centre = (LatLng) field(field(m, "mapStatus"), "target");
        assertEquals(39.98, centre.latitude, 1e-9);
        // Exactly where the map is centred, on the store's own position, sits its first marker.
        assertEquals(centre, ((Marker) ((List<?>) field(m, "overlays")).get(0)).getPosition());
        TextView bubble = (TextView) field(field(field(m, "infoWindow"), "bitmap"), "view");
        // The info bubble over the marker shows the store's address.
        assertEquals("北京市海淀区中关村大街1号", bubble.getText().toString());
    }

    @Test
    public void aStoreDetailNotLoadedIgnoresTapsAndALeftOneClosesItsDialog() {
        MenDianDetailActivity d = open(MenDianDetailActivity.class, new Intent().putExtra("id", "9"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // 该门店不存在
        // With no store loaded, the phone, map and photo taps must start nothing.
        for (int id : new int[] {R.id.mendian_phone, R.id.map_lookMap, R.id.img2_mdshow}) {
            d.findViewById(id).performClick();
        }
        assertNull(shadowOf(d).getNextStartedActivity());
        var c = Robolectric.buildActivity(MenDianDetailActivity.class, new Intent().putExtra("id", "1"));
        synchronized (backend) { // the stand-in answers after the screen is gone
            // The screen is destroyed before its reply arrives, and its loading dialog must
            // already be closed rather than left showing over a finished screen.
            c.setup().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void guidesListSearchAndADetailThatLeadsBackAndIsCollected() {
        ActivityController<JiShuZhiDaoActivity> c = Robolectric.buildActivity(JiShuZhiDaoActivity.class).setup();
        JiShuZhiDaoActivity a = c.get();
        ListView lv = list(a, R.id.lv_product);
        // The articles tab is shown by default, with two guides.
        waitFor(() -> texts(lv, R.id.product_name).equals(asList("电钻的正确用法", "角磨机换片")));
        a.findViewById(R.id.tejia_btn_search).performClick();
        waitForToast("搜索关键字为空");
        // The video tab swaps the list for the one video; switching back to articles restores two.
        a.findViewById(R.id.jishu_shipin).performClick();
        waitFor(() -> texts(lv, R.id.product_name).equals(asList("扳手使用视频")));
        a.findViewById(R.id.jishu_wenzhang).performClick();
        waitFor(() -> texts(lv, R.id.product_name).size() == 2);
        ((EditText) a.findViewById(R.id.tejia_et_key)).setText("角磨");
        a.findViewById(R.id.tejia_btn_search).performClick();
        waitFor(() -> texts(lv, R.id.product_name).equals(asList("角磨机换片")));

        // Opening the search hit records it in the local guide database, and it is read back from
        // there first.
        lv.performItemClick(null, 1, 0);
        assertEquals("角磨机换片", new JiShuDbHelper(a).queryAll().get(0).getTitle());
        c.pause().resume(); // back from the detail: the search still holds
        // The dialog shown after resume belongs to the reload; once it closes, the list must still
        // hold only the search result.
        Dialog reload = ShadowDialog.getLatestDialog();
        waitFor(() -> !reload.isShowing());
        assertEquals(asList("角磨机换片"), texts(lv, R.id.product_name));
        // The detail intent is the one started by the click on the search hit.
        Intent detail = shadowOf(a).getNextStartedActivity();
        JieJueFangAnDetailActivity left;
        synchronized (backend) { // the server holds the reply until the screen is left
            // This detail is fully torn down inside the lock, before its reply arrives. Its web
            // view must stay empty, so a late reply is not drawn into a destroyed screen.
            left = Robolectric.buildActivity(JieJueFangAnDetailActivity.class, detail).setup().pause().stop().destroy().get();
        }
        // A second, live copy of the same detail loads normally and shows the guide's keyword.
        JieJueFangAnDetailActivity d = open(JieJueFangAnDetailActivity.class, detail);
        waitFor(() -> "角磨机".equals(text(d, R.id.keys_one)));
        assertEquals("", page(left, R.id.wenzhang_content));
        assertEquals("技术指导文章", text(d, R.id.tv_title));
        // Tapping the keyword opens a guide search for it, and that search finds this same guide.
        d.findViewById(R.id.keys_one).performClick();
        ListView found = list(open(JiShuZhiDaoActivity.class, shadowOf(d).getNextStartedActivity()), R.id.lv_product);
        waitFor(() -> texts(found, R.id.product_name).equals(asList("角磨机换片")));

        d.findViewById(R.id.collect_lay).performClick();
        waitForToast("收藏成功");
        // The stored collect for user 1 carries typeid 2.
        assertEquals("2", backend.find("collects", "uid", "1").get("typeid").getAsString());
        d.findViewById(R.id.collect_lay).performClick();
        // Collecting the same guide a second time is refused.
        waitForToast("您已收藏过了");
    }
}
