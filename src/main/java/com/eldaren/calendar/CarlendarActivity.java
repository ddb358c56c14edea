/*
 * Shows a month calendar in a pager of three reusable cards, loads the user's sign-in records and
 * sign-in status for the shown month, and lets the user sign in once. Paging starts at position
 * 498, which is the current month. Tag counts how many months the view sits before that start,
 * while year and month track the month on screen. Each month change calls getData, which queues
 * two POST requests on a single-thread executor and hands both responses to ShowData on the UI
 * thread. ShowData then fills the visible card and the sign-in button. Tapping the button calls
 * SendData on a new thread, whose result comes back through handler_addcar and, on success,
 * triggers getData again.
 */
package com.eldaren.calendar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.activity.JiFenShangChangActivity;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.domin.QianDaoJiLuM;
import com.selnolin.yiteli.domin.QianDaoM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;
import com.talnovex.view.CanotSlidingViewpager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CarlendarActivity extends BaseActivity implements View.OnClickListener, CalendarCard.OnCellClickListener {

    /**
     * Refilled from the adapter before each use. A pager position maps to a card by position
     * modulo the array length, so position 499 uses card 1.
     */
    private CalendarCard[] mShowViews;

    private CalendarViewAdapter<CalendarCard> adapter;
    private CanotSlidingViewpager mViewPager;
    /**
     * Pager position last seen. It starts equal to the item set in setViewPager, so the first page
     * change is compared against the starting page.
     */
    private int mCurrentIndex = 498;
    private TextView tvCurrentYear;
    private TextView monthText;
    private TextView qiandao;


    private ImageView preImgBtn, nextImgBtn;

    /**
     * Set by measureDirection and reset to NO_SILDE by updateCalendarView once a slide has been
     * applied.
     */
    private SildeDirection mDirection = SildeDirection.NO_SILDE;

    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE;
    }

    /**
     * Month offset from the starting month: 0 there, -1 one month back. It never goes above 0,
     * because forward moves are applied only while it is negative.
     */
    private int Tag = 0;

    private Calendar c;

    /**
     * Shown year and 1-based month, read by getData's tasks as request parameters.
     */
    private int year;
    private int month;

    private LinearLayout qiandao_lay;
    private Button canlender_gojifen;
    private WebView qiandao_guize_text;


    private PreferencesUtils sp;
    private ProgressDialog pd_addcar;
    private ProgressDialog pd_qiandao;
    private CommontM resultData;

    private QianDaoM diandaom;
    private QianDaoJiLuM qiandaodata;
    private List<QianDaoJiLuM.QianDaoJiLuInfo> qiandaoList = new ArrayList<QianDaoJiLuM.QianDaoJiLuInfo>();

    /**
     * Response bodies in request order: index 0 for o_getsignin and index 1 for
     * o_getsignindetails. It is written only from the executor thread.
     */
    private List<String> jsonList = new ArrayList<String>();
    /**
     * 异步线程
     */
    ExecutorService executor;


    /**
     * Receives SendData's result code on the main thread. Code 0 means the o_signin response had
     * msgcode "1". SendData sends 1 for an empty body and 2 for another msgcode or an exception,
     * and those codes only dismiss the dialog.
     */
    private Handler handler_addcar = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd_addcar.isShowing()) {
                pd_addcar.dismiss();
            }
            switch (msg.what) {
                case 0:
                    PromptManager.showToast(CarlendarActivity.this, "签到成功");
                    qiandao.setText("已签到");
                    qiandao.setTextColor(getResources().getColor(R.color.White));
                    // Reloads the month so the card and the button state come from the server
                    // after signing in.
                    getData();
                    qiandao_lay.setBackgroundResource(R.drawable.gary3conner);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_canlender);
        mViewPager = (CanotSlidingViewpager) this.findViewById(R.id.vp_calendar);
        changTitle("签到有礼");
        preImgBtn = (ImageView) findViewById(R.id.btnPreMonth);
        nextImgBtn = (ImageView) findViewById(R.id.btnNextMonth);
        monthText = (TextView) findViewById(R.id.tvCurrentMonth);
        tvCurrentYear = (TextView) findViewById(R.id.tvCurrentYear);

        qiandao = (TextView) findViewById(R.id.qiandao);
        qiandao_guize_text = (WebView) findViewById(R.id.qiandao_guize_text);
        WebSettings webSettings = qiandao_guize_text.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        qiandao_guize_text.setWebViewClient(new WebViewClient());
        qiandao_guize_text.setBackgroundColor(getResources().getColor(R.color.White));
        qiandao_lay = (LinearLayout) findViewById(R.id.qiandao_lay);
        canlender_gojifen = (Button) findViewById(R.id.canlender_gojifen);
        preImgBtn.setOnClickListener(this);
        nextImgBtn.setOnClickListener(this);
        qiandao_lay.setOnClickListener(this);
        canlender_gojifen.setOnClickListener(this);

        executor = Executors.newSingleThreadExecutor();
        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        tvCurrentYear.setText("< " + year + " >");
        // Calendar.MONTH is zero-based, so adding one gives the 1 to 12 range that the labels and
        // requests use.
        month = c.get(Calendar.MONTH) + 1;
        monthText.setText("< " + month + " >");
        @SuppressWarnings("unchecked")
        CalendarCard[] view = new CalendarCard[3];
        for (int i = 0; i < 3; i++) {
            view[i] = new CalendarCard(this, this);
        }
        adapter = new CalendarViewAdapter<>(view);
        setViewPager();
        getData();
    }

    private void setViewPager() {
        mViewPager.setAdapter(adapter);
        // Must equal mCurrentIndex's initial value, or measureDirection would read the first page
        // change in the wrong direction.
        mViewPager.setCurrentItem(498);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                measureDirection(position);
                updateCalendarView(position);

            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.canlender_gojifen:
                Intent intent = new Intent(CarlendarActivity.this, JiFenShangChangActivity.class);
                startActivity(intent);
                break;
            case R.id.qiandao_lay:
                // diandaom is set only in ShowData, once the second response has been parsed; a
                // tap before then is ignored. issign 0 means not yet signed in, and 1 means
                // already signed in.
                if (diandaom == null) break;
                switch (diandaom.getData().getIssign()) {
                    case 0:
                        if (CommonUtil.isNetworkAvailable(this) == 0) {
                            PromptManager.showToast(CarlendarActivity.this, "当前无网络连接，请检查网络设置");
                        } else {
                            SendData();
                        }

                        break;
                    case 1:
                        PromptManager.showToast(CarlendarActivity.this, "今天你已经签到过了");
                        break;

                }


                break;
            case R.id.btnPreMonth:
                // Going back has no limit; onPageSelected then moves month and Tag down by one.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);

                break;
            case R.id.btnNextMonth:
                // Like a swipe, the arrow goes forward only while before the starting month.
                if (Tag < 0) mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            default:
                break;


        }

    }

    @Override
    public void changeDate(CustomDate date) {// 改变日期
        // Called back by CalendarCard. It sets only the month label, not the year label or the
        // month field used for requests.
        monthText.setText("< " + date.month + " >");
    }

    /**
     * Compares the new position with the last one: larger means RIGHT and smaller means LEFT. An
     * equal position leaves the previous direction, and the position is stored in every case.
     */
    private void measureDirection(int position) {

        if (position > mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;

        } else if (position < mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = position;
    }

    private void updateCalendarView(int position) {
        mShowViews = adapter.getAllItems();
        // Example: at Tag -1 with month 12, a right move sets Tag to 0, month to 1 and the year up
        // by one, then reloads. With Tag already 0 this block is skipped and the month stays.
        if (mDirection == SildeDirection.RIGHT && Tag < 0) {
            Tag++;
            mShowViews[position % mShowViews.length].rightSlide();
            mDirection = SildeDirection.NO_SILDE;
            if (month == 12) {

                month = 1;
                year++;
            } else {

                month++;
            }

            monthText.setText("< " + month + " >");
            tvCurrentYear.setText("< " + year + " >");
            getData();

        } else if (mDirection == SildeDirection.LEFT) {
            // This branch has no lower limit; month 1 wraps to 12 of the previous year.
            mShowViews[position % mShowViews.length].leftSlide();
            if (month == 1) {
                month = 12;
                year -= 1;
            } else {
                month -= 1;
            }
            Tag--;
            mDirection = SildeDirection.NO_SILDE;
            monthText.setText("< " + month + " >");

            tvCurrentYear.setText("< " + year + " >");

            getData();
        }
        // Swiping is enabled only when the view is away from the starting month.
        if (Tag == 0) {
            mViewPager.setScrollble(false);
        } else {
            mViewPager.setScrollble(true);
        }
    }


    private void getData() {
        // With no network only a toast is shown, and the data already on screen stays.
        if (CommonUtil.isNetworkAvailable(this) == 0) {
            PromptManager.showToast(CarlendarActivity.this, "当前无网络连接，请检查网络设置");
        } else {
            // A new dialog is made for each call. ShowData dismisses whichever dialog pd_qiandao
            // holds when it runs.
            pd_qiandao = new ProgressDialog(CarlendarActivity.this);
            pd_qiandao.setMessage("请稍等，加载数据中...");
            pd_qiandao.show();
            try {
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The list is cleared by the first task, on the executor thread, so each
                        // call to getData starts from an empty list and fills indices 0 and 1
                        // again even while an earlier call's tasks are queued.
                        jsonList.clear();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("action", "o_getsignin");
                        map.put("uid", PreferencesUtils.getString(CarlendarActivity.this, "uid"));
                        // year and month are read when the task runs on the executor thread, so
                        // the request uses the values current at that moment.
                        map.put("year", year);
                        map.put("month", month);
                        jsonList.add(getJson(HttpIp.Ip_Base, map));

                    }
                });
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("action", "o_getsignindetails");
                        map.put("uid", PreferencesUtils.getString(CarlendarActivity.this, "uid"));
                        jsonList.add(getJson(HttpIp.Ip_Base, map));
                        final List<String> results = new ArrayList<String>(jsonList);

                        // The UI update is posted only after the second request has finished. By
                        // then both responses are in jsonList, since the single-thread executor
                        // has already run the first task. It gets a copy, as the next call's
                        // first task may clear jsonList before it runs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShowData(results);

                            }
                        });


                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Returns the response body, or an empty string if the POST throws; ShowData treats an empty
     * string as a server failure.
     */
    private String getJson(String URL, Map<String, Object> map) {
        String jsonString = "";
        try {
            jsonString = NetUtils.sendByClientPost(URL, map);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Walks the responses in order. An empty body or a msgcode other than 1 shows a toast and
     * returns, which skips later entries, so a failed first response leaves the button state
     * unchanged. The finally block dismisses the dialog on each pass, including on return.
     */
    private void ShowData(List<String> jsonList) {
        for (int i = 0; i < jsonList.size(); i++) {
            String result = jsonList.get(i);
            try {
                if (TextUtils.isEmpty(result)) {
                    PromptManager.showToast(CarlendarActivity.this, "服务器获取数据失败");
                    return;
                } else {
                    JSONObject jsonObject = new JSONObject(result);
                    int msgcode = jsonObject.getInt("msgcode");
                    if (msgcode != 1) {
                        PromptManager.showToast(CarlendarActivity.this, jsonObject.getString("msg"));
                        return;
                    } else {
                        switch (i) {
                            case 0:
                                Gson gson1 = new Gson();
                                qiandaodata = gson1.fromJson(result, QianDaoJiLuM.class);
                                qiandaoList = qiandaodata.getData();
                                // Only the card at the current position gets the records; the
                                // other cards keep their own lists.
                                int index = mViewPager.getCurrentItem()%3;
                                mShowViews = adapter.getAllItems();
                                mShowViews[index].setQiandaoList(qiandaoList);
                                break;

                            case 1:
                                Gson gson = new Gson();
                                diandaom = gson.fromJson(result, QianDaoM.class);
                                // The rule field is loaded as HTML into the WebView with an empty
                                // base URL.
                                qiandao_guize_text.loadDataWithBaseURL("", diandaom.getData().getRule(), "text/html", "utf-8", null);
                                // Status 0 shows the points value on the button, and status 1
                                // shows the signed state and greys the background. Any other value
                                // leaves the button as it was.
                                switch (diandaom.getData().getIssign()) {
                                    case 0:
                                        qiandao.setText("签到 +" + diandaom.getData().getJfvalue());
                                        break;
                                    case 1:

                                        qiandao.setText("已签到");
                                        qiandao_lay.setBackgroundResource(R.drawable.gary3conner);
                                        break;

                                }

                                break;


                        }


                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();

            } finally {
                pd_qiandao.dismiss();
            }
        }
    }


    /**
     * Runs o_signin on a new thread for each call. onClick calls it only when the status is 0 and
     * a network is present.
     */
    private void SendData() {
        pd_addcar = new ProgressDialog(this);
        pd_addcar.setMessage("获取数据中...");
        pd_addcar.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("action", "o_signin");
                    map.put("uid", PreferencesUtils.getString(CarlendarActivity.this, "uid"));
                    String jsonString = NetUtils.sendByClientPost(HttpIp.Ip_Base, map);
                    if (TextUtils.isEmpty(jsonString)) {
                        handler_addcar.sendEmptyMessage(1);
                    } else {
                        Gson gson = new Gson();
                        resultData = gson.fromJson(jsonString, CommontM.class);
                        // msgcode is compared as a string here, while ShowData reads it as an int
                        // from the JSON.
                        if (resultData.getMsgcode().equals("1")) {
                            handler_addcar.sendEmptyMessage(0);
                        } else {

                            handler_addcar.sendEmptyMessage(2);
                        }
                    }


                } catch (Exception e) {
                    handler_addcar.sendEmptyMessage(2);
                }
            }
        }.start();
    }
}
