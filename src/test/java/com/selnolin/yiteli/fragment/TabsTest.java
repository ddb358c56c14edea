/*
 * Robolectric tests that drive MainActivity's tabs against a local Backend and check which screen
 * each tap starts, and with which extras. Each tap is followed by reading Robolectric's queue of
 * started intents, so taps and checks must alternate one to one. Some taps lead to different
 * screens depending on whether Screens.logIn has run. Others depend on data changed on the backend
 * before or during the test.
 */
package com.selnolin.yiteli.fragment;

import static com.selnolin.yiteli.Screens.touch;
import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eldaren.calendar.CarlendarActivity;
import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.Screens;
import com.selnolin.yiteli.activity.*;
import com.selnolin.yiteli.domin.ZYCJM;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.util.PreferencesUtils;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Params is static state that outlives a single test, so it is reset before each one.
        Params.IndexTag = 1;
    }

    /** The main screen once the home tab has loaded. */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView scenes = (GridView) main.findViewById(R.id.lay2_gridview);
        // The scene grid's adapter is filled from backend data; the tests below click grid items,
        // which needs that adapter.
        waitFor(() -> scenes.getAdapter() != null);
        return main;
    }

    /** Taps the view (or the grid's item) and returns what it opened. */
    private static Intent open(Activity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity hands out and removes the oldest intent not yet read, so each
        // open returns what its own tap started. If nothing was started it gives null and opens
        // then fails.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent open(Activity a, int grid, int position) {
        ((GridView) a.findViewById(grid)).performItemClick(null, position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void opens(Class<?> screen, Intent intent) {
        // Checked by class name, so the intent must name an explicit component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theHomeTabOpensBannersScenesAndItsEntries() {
        MainActivity main = home();
        ((ViewPager) main.findViewById(R.id.view_pager)).getChildAt(0).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        opens(BannerListActivity.class, banner);
        assertEquals("1", banner.getStringExtra("id"));
        Intent scene = open(main, R.id.lay2_gridview, 0);
        opens(WorkSortActivity.class, scene);
        assertEquals("1", scene.getStringExtra("id"));
        assertEquals("家庭装修", scene.getStringExtra("name"));
        // Logged out, grid items 0 and 2 lead to LoginActivity while item 1 opens its screen
        // anyway.
        opens(LoginActivity.class, open(main, R.id.lay1_gridview, 0));
        opens(MenDianShowActivity.class, open(main, R.id.lay1_gridview, 1));
        opens(LoginActivity.class, open(main, R.id.lay1_gridview, 2));
        opens(TaoZhuangTeHuiActivity.class, open(main, R.id.lay_taozhuang1_relative));
        opens(TeJiaProductListActivity.class, open(main, R.id.lay_taozhuang2_relative));
        opens(GongJuSortListViewActivity.class, open(main, R.id.lay3_gridview, 0));

        // Logging in after the activity is built still changes where items 0 and 2 go, so login is
        // checked at tap time.
        Screens.logIn(backend, "1");
        opens(KeFuActivity.class, open(main, R.id.lay1_gridview, 0));
        opens(CarlendarActivity.class, open(main, R.id.lay1_gridview, 2));
    }

    @Test
    public void comingBackToTheHomeTabShowsTheNewData() {
        MainActivity main = home();
        // The backend's first scene is renamed after the home tab has loaded. Leaving for the
        // discover tab and coming back must fetch the list again, so the grid's first item finally
        // shows the new name.
        backend.list("scenes").get(0).getAsJsonObject().addProperty("name", "园林绿化");
        main.findViewById(R.id.lay_faxian).performClick();
        main.findViewById(R.id.lay_shouye).performClick();
        GridView scenes = (GridView) main.findViewById(R.id.lay2_gridview);
        waitFor(() -> "园林绿化".equals(((ZYCJM.ZYCJInfo) scenes.getAdapter().getItem(0)).getName()));
    }

    @Test
    public void aNewerVersionOffersItsDownload() {
        // Raised before home(), so the version check made on startup already sees a newer version
        // and shows the dialog.
        backend.data.getAsJsonObject("version").addProperty("ver", "1.0.1");
        MainActivity main = home();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString().startsWith("版本更新："));
        dialog.findViewById(R.id.sure).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://127.0.0.1/yiteli.apk", download.getDataString());
        // Confirming the update sends the user to the download link and closes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void thePersonTabShowsTheUserAndOpensTheUsersScreens() {
        Screens.logIn(backend, "1");
        MainActivity main = home();
        main.findViewById(R.id.lay_person).performClick();
        TextView name = (TextView) main.findViewById(R.id.person_name);
        waitFor(() -> "小易".equals(name.getText().toString()));
        int[] ids = {R.id.person_head, R.id.person_shouchang, R.id.person_zuji, R.id.person_jifen, R.id.person_youhui,
                R.id.person_address, R.id.person_password, R.id.person_fankui, R.id.person_help, R.id.person_about};
        // Parallel to ids: the button at index i must open screens[i].
        Class<?>[] screens = {PersonInfoActivity.class, MyShouChangActivity.class, MyZuJiActivity.class,
                MyJiFenActivity.class, YouHuiJuanActivity.class, ShouhuoAddressActivity.class,
                ChangePasswortActivity.class, EditFanKuiActivity.class, HelpActivity.class, Comp_InfoActivity.class};
        for (int i = 0; i < ids.length; i++) {
            opens(screens[i], open(main, ids[i]));
        }
        int[] orders = {R.id.person_order0, R.id.person_order1, R.id.person_order2, R.id.person_order3, R.id.person_order4};
        for (int type = 0; type < orders.length; type++) {
            Intent list = open(main, orders[type]);
            opens(MyOrderListActivity.class, list);
            // Each order button passes its own index as "type"; the default -1 makes a missing
            // extra fail.
            assertEquals(type, list.getIntExtra("type", -1));
        }
    }

    @Test
    public void loggingOutForgetsTheUserAndTheNextLoginReopensTheMainScreen() {
        Screens.logIn(backend, "1");
        MainActivity main = home();
        main.findViewById(R.id.lay_person).performClick();
        // Waiting until the profile name is stored proves the person tab has loaded. The check
        // below, that logout empties it, then cannot pass only because nothing was saved yet.
        waitFor(() -> "小易".equals(PreferencesUtils.getString(main, "name"))); // the profile shown is kept
        Intent login = open(main, R.id.person_tuichu);
        opens(LoginActivity.class, login);
        assertTrue(Params.isTuichu);
        assertTrue(main.isFinishing());
        // Logout must blank every one of these saved values.
        for (String key : new String[] {"uid", "Token", "name", "logo"}) {
            assertEquals("", PreferencesUtils.getString(main, key));
        }

        // The login screen is built from the very intent logout started, with another account's
        // phone and password.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) a.findViewById(R.id.denglu_et_phone)).setText("13800000002");
        ((EditText) a.findViewById(R.id.denglu_et_password)).setText("654321");
        touch(a.findViewById(R.id.denglu_btn_login));
        waitForToast("登录成功");
        // After the success toast, login returns the user to a new main screen.
        opens(MainActivity.class, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theDiscoverTabOpensItsThreeScreens() {
        MainActivity main = home();
        main.findViewById(R.id.lay_faxian).performClick();
        // Tapping the discover tab must make its page visible before its buttons are tapped.
        assertTrue(main.findViewById(R.id.faxian_baike).isShown());
        opens(ShangPinBaiKeActivity.class, open(main, R.id.faxian_baike));
        opens(JiShuZhiDaoActivity.class, open(main, R.id.faxian_jishu));
        opens(EveryDayTuiJianActivity.class, open(main, R.id.faxian_tuijian));
    }
}
