/*
 * Covers registration by phone against a fresh Backend: asking for a code, reading the code the
 * backend recorded for that phone, and submitting it with a password. It also covers the guard
 * that stops an empty phone number.
 */
package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.touch;
import static com.selnolin.yiteli.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selnolin.yiteli.R;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    /**
     * Fills the form the way a user would. The code is read from the backend's codes object keyed
     * by phone, so the send must have succeeded first, which the toast wait ensures.
     */
    private RegActivity register(String phone) {
        RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.regist_et_phone)).setText(phone);
        activity.findViewById(R.id.get_v).performClick();
        waitForToast("验证码发送成功，请查看手机短信");
        String code = backend.data.getAsJsonObject("codes").get(phone).getAsString();
        ((EditText) activity.findViewById(R.id.regist_et_yanzhengma)).setText(code);
        ((EditText) activity.findViewById(R.id.regist_et_mima)).setText("abc123");
        touch(activity.findViewById(R.id.reg_button));
        return activity;
    }

    @Test
    public void aNewPhoneRegistersAndTheSamePhoneIsRefused() throws Exception {
        // Registering straight through the API, without a code ever having been requested, is
        // refused with the wrong-code message.
        assertEquals("验证码错误", AccountTest.msg("action", "c_register", "phone", "13912345678", "pwd", "abc123")); // no code
        RegActivity activity = register("13912345678");
        waitForToast("注册成功");
        assertTrue(activity.isFinishing());
        assertEquals("abc123", backend.find("users", "phone", "13912345678").get("pwd").getAsString());

        // The same phone a second time: a fresh code is sent, but the backend refuses the account
        // and the screen stays open.
        activity = register("13912345678");
        waitForToast("该手机号已注册");
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void anEmptyPhoneGetsThePromptAndSendsNothing() {
        RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
        activity.findViewById(R.id.get_v).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // The codes object is still empty, so the prompt stopped the request before it reached the
        // backend.
        assertEquals(0, backend.data.getAsJsonObject("codes").size());
    }
}
