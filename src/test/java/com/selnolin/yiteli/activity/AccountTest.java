/*
 * Drives the account screens in Robolectric: password recovery, password change, the profile rows,
 * the nickname and the identity (scene and job) choice. Before each test a Backend is started,
 * user 1 is logged in, and a name and logo are put in preferences. Each test fills fields with
 * type, taps buttons and waits for the toast. It then checks the result in the Backend's stored
 * data, or by posting straight to the server through login and msg. The static helper type is also
 * imported by AddressTest.
 */
package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.network;
import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.Screens;
import com.selnolin.yiteli.domin.LoginM;
import com.selnolin.yiteli.domin.WortSortInfo;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;

import backend.Backend;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Backend backend;

    @Before
    public void logIn() throws Exception {
        // The Backend must be running before Screens.logIn, which takes it as an argument; a fresh
        // one per test keeps stored changes from leaking between tests.
        backend = Backend.start();
        Screens.logIn(backend, "1");
        // The nickname screen later shows 小易 and the avatar screen loads upload/logo1.png, both
        // read from these two preferences.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "name", "小易");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "logo", "upload/logo1.png");
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Posts c_login directly to Ip_Base2 and parses the reply as LoginM, so a test can check what
     * the server now accepts without going through the login screen.
     */
    private LoginM login(String phone, String pwd) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "c_login");
        params.put("phone", phone);
        params.put("pwd", pwd);
        return new Gson().fromJson(NetUtils.sendByClientPost(HttpIp.Ip_Base2, params), LoginM.class);
    }

    /** The message of the reply to a user request of these names and values. */
    static String msg(String... nameValues) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // Arguments are read as name, value pairs, so
        // ("action","o_retrievepwd","phone","p","pwd","x") gives three params; an odd count throws
        // on the last unpaired name.
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        return new Gson().fromJson(NetUtils.sendByClientPost(HttpIp.Ip_Base2, params), LoginM.class).getMsg();
    }

    @Test
    public void aRegisteredPhoneGetsANewPasswordAndAnUnknownOneIsRefused() throws Exception {
        // 13900000000 has no account and is refused; 13800000002 below is registered.
        FindPassWordActivity a = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
        type(a, R.id.findpwd_et_phone, "13900000000");
        a.findViewById(R.id.get_v).performClick();
        waitForToast("该手机号尚未注册");

        type(a, R.id.findpwd_et_phone, "13800000002");
        a.findViewById(R.id.get_v).performClick();
        waitForToast("验证码发送成功，请查看手机短信");
        // Leaving the code out of the request shows that the server insists on one before the real
        // code is typed.
        assertEquals("验证码错误", msg("action", "o_retrievepwd", "phone", "13800000002", "pwd", "newpwd2")); // no code
        // The code sent when get_v was tapped is read back from the Backend's "codes" object,
        // keyed by phone.
        type(a, R.id.findpwd_et_yanzhengma, backend.data.getAsJsonObject("codes").get("13800000002").getAsString());
        type(a, R.id.findpwd_et_mima, "newpwd1");
        type(a, R.id.findpwd_et_spwd, "newpwd1");
        a.findViewById(R.id.findpwd_button).performClick();
        waitForToast("修改成功");
        assertTrue(a.isFinishing());
        // Logging in with the new password yields uid 2, the owner of that phone.
        assertEquals("2", login("13800000002", "newpwd1").getData().getUid());
    }

    @Test
    public void theOldPasswordMustMatchAndTheNewOneLogsIn() throws Exception {
        ChangePasswortActivity a = Robolectric.buildActivity(ChangePasswortActivity.class).setup().get();
        type(a, R.id.change_password_old, "111111");
        type(a, R.id.change_password_new_edit, "abc123");
        type(a, R.id.change_password_new_sure_edit, "abc123");
        a.findViewById(R.id.genghuan_change_password).performClick();
        waitForToast("原密码错误");

        type(a, R.id.change_password_old, "123456");
        a.findViewById(R.id.genghuan_change_password).performClick();
        waitForToast("修改密码成功");
        // The old password is now refused, so the change was stored and not only accepted.
        assertEquals("密码错误", login("13800000001", "123456").getMsg());
        assertEquals("token-1", login("13800000001", "abc123").getData().getToken());
    }

    /** The screen that the profile row opens. */
    private Intent open(int row) {
        // A fresh PersonInfoActivity per call means each row tap is the next started activity, not
        // an earlier one.
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        info.findViewById(row).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void theProfileRowsOpenTheirScreensAndTheAvatarIsTheUsers() {
        assertEquals(ShenFenShiBieActivity.class.getName(), open(R.id.lay_shenfen).getComponent().getClassName());
        assertEquals(ShouhuoAddressActivity.class.getName(), open(R.id.lay_address).getComponent().getClassName());
        // The avatar row's own intent starts PersonImageActivity; the loader URI is checked by
        // prefix, so anything appended after the logo path still passes.
        Activity image = Robolectric.buildActivity(PersonImageActivity.class, open(R.id.lay_touxiang)).setup().get();
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) image.findViewById(R.id.person_image))
                .startsWith(HttpIp.Ip + "upload/logo1.png"));
    }

    @Test
    public void aNewNicknameIsSavedAndShownNextTime() {
        Intent intent = open(R.id.lay_nicheng);
        PersonNiChengActivity a = Robolectric.buildActivity(PersonNiChengActivity.class, intent).setup().get();
        TextView name = a.findViewById(R.id.xuigai_nicheng_tv_name);
        assertEquals("小易", name.getText().toString());
        // An empty name is refused on the spot, so the toast is read without waiting; the save tap
        // goes to the third child of the field's parent, so a reordered layout changes which view
        // is tapped.
        name.setText("");
        ((ViewGroup) name.getParent()).getChildAt(2).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        name.setText("易工");
        ((ViewGroup) name.getParent()).getChildAt(2).performClick();
        waitForToast("修改成功");
        assertEquals("易工", backend.find("users", "uid", "1").get("name").getAsString());
        // A second screen built from the same intent shows the saved name, proving it was
        // persisted and not just left in the field.
        a = Robolectric.buildActivity(PersonNiChengActivity.class, intent).setup().get();
        assertEquals("易工", ((TextView) a.findViewById(R.id.xuigai_nicheng_tv_name)).getText().toString());
    }

    /** A finger's tap on the middle of cell i of a laid-out grid. */
    private static void tap(GridView grid, int i) {
        View cell = grid.getChildAt(i);
        // Centre of the cell in grid coordinates: a cell with left 0 and width 100 gives x = 50.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        // A real down and up pair goes through the grid's touch handling, and idling the main
        // looper one second lets the posted click run before the caller checks anything.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theJobsChosenUnderEverySceneBecomeTheIdentity() {
        ShenFenShiBieActivity a = Robolectric.buildActivity(ShenFenShiBieActivity.class).setup().get();
        ListView scenes = a.findViewById(R.id.shenfenshibie_listview);
        GridView jobs = a.findViewById(R.id.shenfenshibie_gridview);
        // tap needs laid-out child views with bounds, so the test waits until both job cells
        // exist.
        waitFor(() -> jobs.getChildCount() == 2); // laid out beside the scenes
        assertEquals(2, scenes.getCount());
        // Job 11 is already in the user's identity, so the first cell starts chosen.
        assertTrue(a.adapter2.getChice()[0]); // job 11, the user's identity
        // This tap clears the only chosen job, so confirming is refused.
        tap(jobs, 0);
        a.findViewById(R.id.btn_wenzi).performClick();
        assertEquals("请选择身份", ShadowToast.getTextOfLatestToast());

        tap(jobs, 1);
        // Scene 1's jobs start with id 21; the wait below holds until its list has replaced scene
        // 0's.
        scenes.performItemClick(null, 1, 1);
        waitFor(() -> ((WortSortInfo) jobs.getItemAtPosition(0)).getId().equals("21") && jobs.getChildCount() > 0);
        tap(jobs, 0);
        a.findViewById(R.id.btn_wenzi).performClick();
        waitForToast("修改成功");
        // Job 12 chosen under the first scene survives the switch and is saved with 21.
        assertEquals("[\"12\",\"21\"]", backend.find("users", "uid", "1").get("jobs").toString());
    }

    @Test
    public void theIdentityScreenTakesNoScenesAndConfirmsAfterAnOfflineStart() {
        // With no scenes in the Backend the list stays empty once the loading dialog closes.
        backend.list("scenes").asList().clear();
        ShenFenShiBieActivity a = Robolectric.buildActivity(ShenFenShiBieActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) a.findViewById(R.id.shenfenshibie_listview)).getCount());

        // The second screen starts with no network, and the network returns before confirming; the
        // save still succeeds.
        network(false);
        ShenFenShiBieActivity offline = Robolectric.buildActivity(ShenFenShiBieActivity.class).setup().get();
        network(true);
        offline.findViewById(R.id.btn_wenzi).performClick(); // the identity kept from the first visit
        waitForToast("修改成功");
    }
}
