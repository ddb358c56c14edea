/*
 * Shows the signed-in user's name and avatar, opens the user's screens, keeps a push switch and
 * logs the user out. getData posts the c_getcenter action with the stored uid on a worker thread,
 * keeps the parsed reply in personData and messages handler_person. The handler then updates the
 * views and stores the name and logo in preferences. Loading starts from onResume while the view
 * is visible and from setMenuVisibility whenever the tab is shown, so both can fire for one
 * appearance.
 */
package com.selnolin.yiteli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.activity.ChangePasswortActivity;
import com.selnolin.yiteli.activity.Comp_InfoActivity;
import com.selnolin.yiteli.activity.EditFanKuiActivity;
import com.selnolin.yiteli.activity.HelpActivity;
import com.selnolin.yiteli.activity.LoginActivity;
import com.selnolin.yiteli.activity.MyJiFenActivity;
import com.selnolin.yiteli.activity.MyOrderListActivity;
import com.selnolin.yiteli.activity.MyShouChangActivity;
import com.selnolin.yiteli.activity.MyZuJiActivity;
import com.selnolin.yiteli.activity.PersonInfoActivity;
import com.selnolin.yiteli.activity.ShouhuoAddressActivity;
import com.selnolin.yiteli.activity.YouHuiJuanActivity;
import com.selnolin.yiteli.domin.PersonM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 个人中心: the user's name and avatar (c_getcenter), entries to the user's screens, the push
 * switch (preference "TuiSong", read by MainActivity at start) and logging out.
 */
public class personfragment extends Fragment implements View.OnClickListener {
    private ImageView person_img;
    private TextView person_name;
    /**
     * The worker thread in getData writes this just before it sends message 0, and handler_person
     * reads it when that message arrives. It holds the last successful reply.
     */
    private PersonM personData;

    // Order shortcuts, in MyOrderListActivity's "type" order: 0 all ... 4 after-sales.
    private static final int[] ORDERS = {R.id.person_order0, R.id.person_order1,
            R.id.person_order2, R.id.person_order3, R.id.person_order4};

    public static personfragment instantiation() {
        return new personfragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_person, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        person_img = (ImageView) view.findViewById(R.id.person_img);
        person_name = (TextView) view.findViewById(R.id.person_name);
        // Each of these views opens a screen or acts directly in onClick. The order shortcuts in
        // ORDERS are wired by the loop that follows.
        int[] entries = {R.id.person_head, R.id.person_shouchang, R.id.person_zuji, R.id.person_jifen,
                R.id.person_youhui, R.id.person_address, R.id.person_password, R.id.person_fankui,
                R.id.person_help, R.id.person_about, R.id.person_tuichu};
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(this);
        }
        for (int id : ORDERS) {
            view.findViewById(id).setOnClickListener(this);
        }
        CheckBox ck_tuisong = (CheckBox) view.findViewById(R.id.ck_tuisong);
        // The switch starts from the stored "TuiSong" value, or true when nothing has been stored
        // yet.
        ck_tuisong.setChecked(PreferencesUtils.getBoolean(getActivity(), "TuiSong", true));
        // The listener is attached after setChecked, so restoring the stored state does not write
        // it back. From then on, each toggle is saved at once.
        ck_tuisong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.putBoolean(getActivity(), "TuiSong", isChecked);
            }
        });
    }

    /**
     * Reloads on every return to this screen while the tab is shown (the name or avatar may have
     * been changed meanwhile).
     */
    @Override
    public void onResume() {
        super.onResume();
        // getView() is non-null here because onCreateView always returns an inflated view. A tab
        // that setMenuVisibility has set to GONE skips the request.
        if (getView().getVisibility() == View.VISIBLE) {
            getData();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        // The profile is fetched again each time the tab is shown once its view exists. If
        // setMenuVisibility(true) arrives before the view exists, onResume makes the first request
        // instead.
        if (this.getView() != null && menuVisible) {
            getData();
        }
    }

    private void getData() {
        // With no connection, the user gets a toast and no request starts, so the shown name and
        // avatar stay as they were.
        if (CommonUtil.isNetworkAvailable(getActivity()) == 0) {
            PromptManager.showToast(getActivity(), "当前无网络连接，请检查网络设置");
            return;
        }
        // The uid is read on the UI thread and captured as final so the worker thread can use it.
        final String uid = PreferencesUtils.getString(getActivity(), "uid");
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("action", "c_getcenter");
                    params.put("uid", uid);
                    String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
                    JSONObject obj = new JSONObject(jsonStr);
                    // A msgcode of 1 marks success: the whole reply is parsed into personData and
                    // message 0 shows it. Any other code sends message 1, carrying the server's
                    // msg text, for a toast.
                    if (obj.getInt("msgcode") == 1) {
                        personData = new Gson().fromJson(jsonStr, PersonM.class);
                        handler_person.sendEmptyMessage(0);
                    } else {
                        handler_person.sendMessage(handler_person.obtainMessage(1, obj.getString("msg")));
                    }
                } catch (Exception e) {
                    // Any failure is only printed: a timeout, a non-200 reply turned into "" so
                    // that new JSONObject("") throws, or a missing msgcode. No message is sent and
                    // the screen keeps its old content.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Shows the profile and keeps its name and avatar where the other screens read them.
     */
    private Handler handler_person = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment has left its activity. It is then dropped,
            // because the preferences and toast below need the activity as context.
            if (getActivity() == null) {
                return;
            }
            // Handler() was built without a Looper, so each message is handled on the thread that
            // constructed this fragment.
            if (msg.what == 0) {
                person_name.setText(personData.getData().getName());
                ImageLoader.getInstance().displayImage(HttpIp.Ip + personData.getData().getLogo(), person_img);
                PreferencesUtils.putString(getActivity(), "name", personData.getData().getName());
                PreferencesUtils.putString(getActivity(), "logo", personData.getData().getLogo());
            } else {
                PromptManager.showToast(getActivity(), msg.obj.toString());
            }
        }
    };

    @Override
    public void onClick(View v) {
        // target stays null for the entries that start their own activity below (about, logout and
        // the order shortcuts). The final startActivity therefore runs only for the plain screen
        // entries, which get no extras.
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.person_head:
                target = PersonInfoActivity.class;
                break;
            case R.id.person_shouchang:
                target = MyShouChangActivity.class;
                break;
            case R.id.person_zuji:
                target = MyZuJiActivity.class;
                break;
            case R.id.person_jifen:
                target = MyJiFenActivity.class;
                break;
            case R.id.person_youhui:
                target = YouHuiJuanActivity.class;
                break;
            case R.id.person_address:
                target = ShouhuoAddressActivity.class;
                break;
            case R.id.person_password:
                target = ChangePasswortActivity.class;
                break;
            case R.id.person_fankui:
                target = EditFanKuiActivity.class;
                break;
            case R.id.person_help:
                target = HelpActivity.class;
                break;
            case R.id.person_about:
                // Comp_InfoActivity type 0: 关于我们
                startActivity(new Intent(getActivity(), Comp_InfoActivity.class).putExtra("type", 0));
                break;
            case R.id.person_tuichu:
                // Logging out forgets the user; the next login then opens MainActivity afresh
                // (Params.isTuichu), as this one closes.
                PreferencesUtils.putString(getActivity(), "uid", "");
                PreferencesUtils.putString(getActivity(), "Token", "");
                PreferencesUtils.putString(getActivity(), "name", "");
                PreferencesUtils.putString(getActivity(), "logo", "");
                Params.isTuichu = true;
                startActivity(new Intent(getActivity(), LoginActivity.class));
                // finish() closes the host activity that holds this tab, while the LoginActivity
                // started on the line before stays open.
                getActivity().finish();
                break;
            default:
                // An order shortcut's index in ORDERS becomes the "type" extra; for example, a tap
                // on person_order2 starts MyOrderListActivity with type 2. An id that matches
                // nothing does nothing.
                for (int i = 0; i < ORDERS.length; i++) {
                    if (v.getId() == ORDERS[i]) {
                        startActivity(new Intent(getActivity(), MyOrderListActivity.class).putExtra("type", i));
                    }
                }
                break;
        }
        if (target != null) {
            startActivity(new Intent(getActivity(), target));
        }
    }
}
