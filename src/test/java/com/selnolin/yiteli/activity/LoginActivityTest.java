/*
 * Tests the login screen: a good login stores uid and token, sets Params.Temp_Push to 1 and closes
 * without opening another screen. Bad input and a wrong password are refused with toasts, and the
 * back key opens MainActivity with IndexTag 1. Params fields are static, so they are reset before
 * each test.
 */
package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.touch;
import static com.selnolin.yiteli.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import com.selnolin.yiteli.MainActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.util.PreferencesUtils;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        // The starting values differ from what the tests expect afterwards, so each assert shows
        // that the screen set the field.
        Params.IndexTag = 4;
        Params.Temp_Push = 2;
        Params.isTuichu = false;
    }

    /** Fills in the form and taps 登录. */
    static LoginActivity logIn(LoginActivity a, String phone, String pwd) {
        ((EditText) a.findViewById(R.id.denglu_et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.denglu_et_password)).setText(pwd);
        touch(a.findViewById(R.id.denglu_btn_login));
        return a;
    }

    @Test
    public void aRegisteredPhoneLogsInAndTheScreenClosesBackToItsCaller() {
        LoginActivity a = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "123456");
        waitForToast("登录成功");
        assertEquals("1", PreferencesUtils.getString(a, "uid"));
        assertEquals("token-1", PreferencesUtils.getString(a, "Token"));
        assertEquals(1, Params.Temp_Push);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theFormIsCheckedAndAWrongPasswordIsRefused() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each case is phone, password and the expected toast; these checks run before any
        // request, so the toast is read without waiting.
        String[][] cases = {{"", "123456", "请输入手机号"}, {"12345", "123456", "手机号格式错误"},
                {"13800000001", "", "请输入密码"}, {"13800000001", "123", "密码长度应为6～12位"}};
        for (String[] c : cases) {
            logIn(a, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        logIn(a, "13800000001", "654321");
        waitForToast("密码错误");
        assertFalse(a.isFinishing());
        // A refused login stores no uid and keeps the screen open.
        assertNull(PreferencesUtils.getString(a, "uid"));

        // The back key is delivered straight to onKeyDown.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Params.IndexTag);
        assertTrue(a.isFinishing());
    }
}
