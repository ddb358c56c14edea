/*
 * Shows a five-tab main screen whose tab fragments come from a FragmentPagerAdapter used without a
 * ViewPager and keyed by the tab layouts' view ids instead of 0..4. Every tab tap goes through
 * onClick: it resets the footer, highlights the chosen tab, records its number in both IndexTag
 * and the shared Params.IndexTag, and makes that tab's fragment primary. onResume reads
 * Params.IndexTag back and replays the matching click, so the screen comes back to whichever tab
 * was chosen last, including from other screens. It also registers or unregisters push for a
 * stored "uid", launches keyword searches, and needs two back presses within two seconds to exit.
 */
package com.selnolin.yiteli;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolin.yiteli.activity.LoginActivity;
import com.selnolin.yiteli.activity.MineMessageActivity;
import com.selnolin.yiteli.activity.ProductListActivity;
import com.selnolin.yiteli.fragment.carfragment;
import com.selnolin.yiteli.fragment.faxianfragment;
import com.selnolin.yiteli.fragment.personfragment;
import com.selnolin.yiteli.fragment.shouyefragment;
import com.selnolin.yiteli.fragment.sortfragment;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity
        implements View.OnClickListener {
    private LinearLayout lay_shouye, lay_sort, lay_faxian,
            lay_car, lay_person, message;
    private FrameLayout search;
    private FrameLayout mContainer;
    private EditText et_key;
    private ImageView img_shouye, img_sort, img_faxian,
            img_car, img_person, img_search;
    private TextView tv_shouye, tv_sort, tv_faxian, tv_car, tv_person;
    private int IndexTag = 1;

    public static final String ACTION_DMEO_RECEIVE_MESSAGE = "action_demo_receive_message";
    public static final String ACTION_DMEO_GROUP_MESSAGE = "action_demo_group_message";
    public static final String ACTION_DMEO_AGREE_REQUEST = "action_demo_agree_request";

    /**
     * One Message, bound to a Handler created on the thread that builds the activity; the push
     * callbacks put their status text in obj and send it there.
     */
    Message m = Message.obtain(new Handler());
    private PreferencesUtils sp;

    /**
     * Cached "uid" preference; an empty value is treated as logged out, which sends the car,
     * person and message entries to LoginActivity.
     */
    String id = "";


    /**
     * Positions passed to this adapter are R.id values of the tab layouts, not 0..4.
     * FragmentPagerAdapter derives each fragment's tag from that position, so a later
     * instantiateItem with the same id reuses the fragment already added instead of calling
     * getItem again.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        // Maps a tab layout id to a new fragment for that tab; any id not listed falls back to the
        // home fragment.
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case R.id.lay_shouye:
                    fragment = shouyefragment.instantiation();
                    break;
                case R.id.lay_sort:
                    fragment = sortfragment.instantiation();
                    break;
                case R.id.lay_faxian:
                    fragment = faxianfragment.instantiation();
                    break;
                case R.id.lay_car:
                    fragment = carfragment.instantiation();
                    break;
                case R.id.lay_person:
                    fragment = personfragment.instantiation();
                    break;
                default:
                    fragment = shouyefragment.instantiation();
                    break;

            }
            return fragment;
        }

        // Matches the five tabs; the direct instantiateItem calls in this class never check it.
        @Override
        public int getCount() {
            return 5;
        }
    };

    Fragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        id = PreferencesUtils.getString(MainActivity.this, "uid");
        // Push setup runs only for a logged-in user and only when Params.Temp_Push equals 2;
        // otherwise push is neither registered nor unregistered here.
        if (!TextUtils.isEmpty(id) && Params.Temp_Push == 2) {
            // "TuiSong" defaults to true, so push is registered unless the user has stored false.
            boolean isTui = PreferencesUtils.getBoolean(MainActivity.this, "TuiSong", true);
            if (isTui) {
                //信鸽推送
        XGPushConfig.getToken(this);
        // Tags the device with the user's uid, so a push can be addressed to that user.
        XGPushManager.setTag(this, PreferencesUtils.getString(this, "uid"));
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                m.obj = "+++ register push sucess. token:" + data;
                m.sendToTarget();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                m.obj = "+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:"
                        + msg;
                m.sendToTarget();
            }
        });
            } else {
                // A stored "TuiSong" of false unregisters this device, so turning the setting off
                // takes effect on the next start.
                XGPushManager.unregisterPush(getApplicationContext());
            }
        }
    }

    private void initView() {
        mContainer = (FrameLayout) findViewById(R.id.container);

        lay_shouye = (LinearLayout) findViewById(R.id.lay_shouye);
        lay_sort = (LinearLayout) findViewById(R.id.lay_sort);
        lay_faxian = (LinearLayout) findViewById(R.id.lay_faxian);
        lay_car = (LinearLayout) findViewById(R.id.lay_car);
        lay_person = (LinearLayout) findViewById(R.id.lay_person);

        img_search = (ImageView) findViewById(R.id.img_search);
        img_shouye = (ImageView) findViewById(R.id.img_shouye);
        img_sort = (ImageView) findViewById(R.id.img_sort);
        img_faxian = (ImageView) findViewById(R.id.img_faxian);
        img_car = (ImageView) findViewById(R.id.img_car);
        img_person = (ImageView) findViewById(R.id.img_person);

        tv_shouye = (TextView) findViewById(R.id.tv_shouye);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        tv_faxian = (TextView) findViewById(R.id.tv_faxian);
        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_person = (TextView) findViewById(R.id.tv_person);


        et_key = (EditText) findViewById(R.id.et_key);
        // Makes the soft keyboard show a search key; the editor listener below only reacts to that
        // action id.
        et_key.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        lay_shouye.setOnClickListener(this);
        lay_sort.setOnClickListener(this);
        lay_faxian.setOnClickListener(this);
        lay_car.setOnClickListener(this);
        lay_person.setOnClickListener(this);
        img_search.setOnClickListener(this);

        //软键盘右下角搜索按钮
        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only when a search was actually started, which consumes the action.
                // An empty keyword or any other action returns false and leaves the event to
                // default handling.
                boolean isSearch = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the keyword is checked, so it closes even when
                    // the empty-keyword toast is shown.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                    }

                    //在这里编写搜索动作
                    String key = et_key.getText().toString();
                    // An empty keyword shows a toast and stays on this screen. For example,
                    // "shoes" opens ProductListActivity with the extra "key" = "shoes".
                    if (TextUtils.isEmpty(key)) {
                        PromptManager.showToast(MainActivity.this, "请填写搜索关键字");
                    } else {
                        Intent s_intent = new Intent(MainActivity.this, ProductListActivity.class);
                        s_intent.putExtra("key", key);
                        startActivity(s_intent);
                        isSearch = true;
                    }
                }
                return isSearch;
            }
        });

        // The search frame and the lay_selectCity layout are handled in onClick along with the
        // tabs.
        search = (FrameLayout) findViewById(R.id.f_input);
        message = (LinearLayout) findViewById(R.id.lay_selectCity);
        search.setOnClickListener(this);
        message.setOnClickListener(this);
    }

    /**
     * Puts all five footer icons and labels back in their unselected look; onClick calls it first
     * and then highlights only the chosen tab.
     */
    private void initFoot() {
        img_shouye.setImageResource(R.drawable.footer_01);
        img_sort.setImageResource(R.drawable.footer_02);
        img_faxian.setImageResource(R.drawable.footer_03);
        img_car.setImageResource(R.drawable.footer_04);
        img_person.setImageResource(R.drawable.footer_05);

        tv_shouye.setTextColor(getResources().getColor(R.color.App_Grag));
        tv_sort.setTextColor(getResources().getColor(R.color.App_Grag));
        tv_faxian.setTextColor(getResources().getColor(R.color.App_Grag));
        tv_car.setTextColor(getResources().getColor(R.color.App_Grag));
        tv_person.setTextColor(getResources().getColor(R.color.App_Grag));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume so a login completed in LoginActivity takes effect as soon as
        // this screen returns.
        id = PreferencesUtils.getString(MainActivity.this, "uid");


        et_key.setText("");

        // Makes sure all five fragments are added before the chosen tab is made primary below.
        checkAll();
        HiddenBtnBack();
        Fragment fragment = null;
        // Params.IndexTag is the shared value, so a tab chosen from another screen is restored
        // here. Any value outside 1..5 matches no case, clicks no tab and leaves fragment null.
        IndexTag = Params.IndexTag;

        switch (IndexTag) {
            case 1:
                // performClick runs onClick, which restyles the footer and title bar for this tab.
                // The instantiateItem below then returns the same tagged fragment, which is set
                // primary once more.
                lay_shouye.performClick();
                fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.lay_shouye);
                break;
            case 2:
                lay_sort.performClick();
                fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.lay_sort);
                break;
            case 3:
                lay_faxian.performClick();
                fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.lay_faxian);
                break;
            case 4:
                lay_car.performClick();
                fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.lay_car);
                break;
            case 5:
                lay_person.performClick();
                fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.lay_person);
                break;
        }
        mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
        mFragmentPagerAdapter.finishUpdate(mContainer);
    }

    /**
     * When the "uid" preference is set, attaches all five tab fragments once, leaving the person
     * tab as primary until onResume picks the real one.
     */
    private void checkAll() {
        if (!TextUtils.isEmpty(PreferencesUtils.getString(MainActivity.this, "uid", ""))) {
            // Each instantiateItem/finishUpdate pair commits one fragment under the tag for its
            // id. The next tab's pair then builds on that state, and later resumes reuse these
            // fragments.
            Fragment fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.lay_shouye);
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
            mFragmentPagerAdapter.finishUpdate(mContainer);

            fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.lay_sort);
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
            mFragmentPagerAdapter.finishUpdate(mContainer);

            fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.lay_faxian);
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
            mFragmentPagerAdapter.finishUpdate(mContainer);

            fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.lay_car);
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
            mFragmentPagerAdapter.finishUpdate(mContainer);

            fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, R.id.lay_person);
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
            mFragmentPagerAdapter.finishUpdate(mContainer);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click resets the footer first, including the search, message and login-redirect
        // cases. After a redirected car or person tap, no tab stays highlighted.
        initFoot();
        switch (v.getId()) {
            case R.id.lay_shouye:
                // Home is the only tab that calls showTopSearch and showTopSelectCity. Sort,
                // discover and person call HiddenTopSearch and HideTopSelectCity, and car calls
                // HiddenTitle instead.
                HiddenBtnBack();
                showTopSearch();
                showTopSelectCity();
                ShowTitle();
                // Storing the number in Params as well lets onResume bring this tab back after
                // another activity closes.
                IndexTag = 1;
                Params.IndexTag = 1;

                img_shouye.setImageResource(R.drawable.footer_01_b);
                tv_shouye.setTextColor(getResources().getColor(R.color.App_Red));
                fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, v.getId());
                mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
                mFragmentPagerAdapter.finishUpdate(mContainer);
                break;
            case R.id.lay_sort:
                IndexTag = 2;
                Params.IndexTag = 2;

                changTitle("分类");
                ShowTitle();
                HiddenBtnBack();
                HideTopSelectCity();
                HiddenTopSearch();

                img_sort.setImageResource(R.drawable.footer_02_b);
                tv_sort.setTextColor(getResources().getColor(R.color.App_Red));
                fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, v.getId());
                mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
                mFragmentPagerAdapter.finishUpdate(mContainer);
                break;
            case R.id.lay_faxian:
                IndexTag = 3;
                Params.IndexTag = 3;

                changTitle("发现");
                ShowTitle();
                HiddenBtnBack();
                HideTopSelectCity();
                HiddenTopSearch();

                img_faxian.setImageResource(R.drawable.footer_03_b);
                tv_faxian.setTextColor(getResources().getColor(R.color.App_Red));
                fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, v.getId());
                mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
                mFragmentPagerAdapter.finishUpdate(mContainer);
                break;
            case R.id.lay_car:
                // IndexTag is set before the login check. Tapping car while logged out stores 4,
                // opens LoginActivity, and on return onResume clicks car again with the refreshed
                // uid.
                IndexTag = 4;
                Params.IndexTag = 4;
                if (TextUtils.isEmpty(id)) {
                    Intent login_intent = new Intent(this, LoginActivity.class);
                    startActivity(login_intent);

                } else {
                    HiddenTitle();
                    HiddenBtnBack();

                    img_car.setImageResource(R.drawable.footer_04_b);
                    tv_car.setTextColor(getResources().getColor(R.color.App_Red));

                    fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, v.getId());
                    mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
                    mFragmentPagerAdapter.finishUpdate(mContainer);

                }
                break;

            case R.id.lay_person:
                IndexTag = 5;
                Params.IndexTag = 5;
                if (TextUtils.isEmpty(id)) {
                    Intent login_intent = new Intent(this, LoginActivity.class);
                    startActivity(login_intent);
                } else {
                    changTitle("个人中心");
                    ShowTitle();
                    HiddenBtnBack();
                    HiddenTopSearch();
                    HideTopSelectCity();

                    img_person.setImageResource(R.drawable.footer_05_b);
                    tv_person.setTextColor(getResources().getColor(R.color.App_Red));
                    fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, v.getId());
                    mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
                    mFragmentPagerAdapter.finishUpdate(mContainer);
                }
                break;
            // Opens the product list with no "key" extra, unlike the keyword search paths.
            case R.id.f_input:
                Intent s1_intent = new Intent(this, ProductListActivity.class);
                startActivity(s1_intent);
                break;
            case R.id.img_search:
                //在这里编写搜索动作
                String key = et_key.getText().toString();
                // Same rule as the keyboard search action: an empty keyword only shows the toast.
                // This path does not hide the keyboard.
                if (TextUtils.isEmpty(key)) {
                    PromptManager.showToast(MainActivity.this, "请填写搜索关键字");
                } else {
                    Intent s_intent = new Intent(MainActivity.this, ProductListActivity.class);
                    s_intent.putExtra("key", key);
                    startActivity(s_intent);
                }
                break;
            // This layout is held in the field named message. Logged-in users get
            // MineMessageActivity, and others are sent to LoginActivity.
            case R.id.lay_selectCity:
                if (TextUtils.isEmpty(id)) {
                    Intent login_intent = new Intent(this, LoginActivity.class);
                    startActivity(login_intent);
                } else {
                    Intent intent = new Intent(this, MineMessageActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }


    /**
     * Static, so it is shared across instances of this activity; it is cleared by a Timer thread,
     * not by the UI thread.
     */
    private static Boolean isExit = false;

    /**
     * Every back press goes to exitBy2Click and super.onKeyDown is never called; all other keys
     * are only returned as false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();        //调用双击退出函数
        }
        return false;
    }

    /**
     * The first back press arms the exit and shows a toast, and a Timer disarms it 2000 ms later.
     * Presses at 0 s and 1.5 s exit the app; presses at 0 s and 2.5 s only show the toast again.
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后取消退出状态

        } else {
            // finish() is followed by System.exit(0), which ends the whole process.
            finish();
            System.exit(0);
        }
    }

}
