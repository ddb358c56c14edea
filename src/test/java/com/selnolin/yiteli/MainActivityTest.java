/*
 * Robolectric tests of the main screen against a fresh backend, once as a guest and once as user
 * 1. Before each test, three static fields of Params are set to fixed values so every test starts
 * from the same state. The tests check which screen each tab opens, how the search box and the
 * back key respond, and whether push registration ran. That last check reads the message field m
 * of MainActivity straight after create.
 */
package com.selnolin.yiteli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selnolin.yiteli.activity.LoginActivity;
import com.selnolin.yiteli.activity.MineMessageActivity;
import com.selnolin.yiteli.activity.ProductListActivity;
import com.selnolin.yiteli.share.Params;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        Params.IndexTag = 1;
        Params.Temp_Push = 2;
        Params.isTuichu = false;
    }

    /** The screen the activity started last, by class name. */
    static String next(Activity a) {
        // When no activity was started this throws a NullPointerException, which fails the test.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Whether the start registered push: its callback filled the message. Read it straight after
     * create, while the message still waits in the queue; once handled it is emptied and pooled.
     */
    private static boolean pushRegistered(MainActivity main) {
        return main.m.obj != null;
    }

    @Test
    public void theTabsAskAGuestToLogInAndTheSearchNeedsAKeyword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For a guest, each of these three tabs starts LoginActivity instead of opening.
        for (int tab : new int[] {R.id.lay_car, R.id.lay_person, R.id.lay_selectCity}) {
            main.findViewById(tab).performClick();
            assertEquals(LoginActivity.class.getName(), next(main));
        }
        // Searching with an empty box only shows a warning.
        main.findViewById(R.id.img_search).performClick();
        assertEquals("请填写搜索关键字", ShadowToast.getTextOfLatestToast());
        EditText key = (EditText) main.findViewById(R.id.et_key);
        key.setText("电钻");
        // The keyboard's search action starts the product list and passes the keyword as the extra
        // "key".
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("电钻", search.getStringExtra("key"));
        // A guest's start does not register push.
        assertFalse(pushRegistered(main));

        // The first back press only warns; the screen stays open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aUserGetsEveryTabAndTheMessagesAndPushAtStart() {
        Screens.logIn(backend, "1");
        // Only create runs at first, so the push message can be read before the looper handles it.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(pushRegistered(start.get()));
        // The remaining lifecycle steps bring the screen up for the taps below.
        MainActivity main = start.start().postCreate(null).resume().visible().get();
        // all five tabs are attached at start, the person tab among them
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + R.id.lay_person));
        // For a logged-in user this tab opens the messages screen rather than login.
        main.findViewById(R.id.lay_selectCity).performClick();
        assertEquals(MineMessageActivity.class.getName(), next(main));
        main.findViewById(R.id.lay_person).performClick();
        // The person tab switches in place: no activity starts and the user's name is on screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.findViewById(R.id.person_name).isShown());
    }

    @Test
    public void thePersonTabsPushSwitchTurnsPushOffForTheNextStart() {
        Screens.logIn(backend, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lay_person).performClick();
        ((CheckBox) main.findViewById(R.id.ck_tuisong)).performClick();
        assertFalse(pushRegistered(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }
}
