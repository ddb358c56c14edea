package com.eldaren.calendar;

import static com.selnolin.yiteli.Screens.logIn;
import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.activity.JiFenShangChangActivity;
import com.selnolin.yiteli.domin.QianDaoJiLuM;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.PointsMall;

@RunWith(RobolectricTestRunner.class)
public class CarlendarActivityTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        logIn(backend, "1");
    }

    @After
    public void realDate() {
        PointsMall.today = null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String shown(Activity a) {
        return text(a, R.id.tvCurrentYear) + text(a, R.id.tvCurrentMonth);
    }

    /** The days the card on show marks signed. */
    private static List<String> marked(CarlendarActivity a) {
        ViewPager pager = a.findViewById(R.id.vp_calendar);
        CalendarCard card = (CalendarCard) ((CalendarViewAdapter<?>) pager.getAdapter()).getAllItems()[pager.getCurrentItem() % 3];
        List<String> days = new ArrayList<>();
        try {
            Field f = CalendarCard.class.getDeclaredField("qiandaoList");
            f.setAccessible(true);
            ((List<QianDaoJiLuM.QianDaoJiLuInfo>) f.get(card)).forEach(i -> days.add(i.getDate()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return days;
    }

    @Test
    public void signsInOnceADayOnTwoDaysAndOpensTheMall() {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        PointsMall.today = first;
        CarlendarActivity a;
        synchronized (backend) { // the stand-in answers only after this tap: today's state isn't loaded yet
            a = Robolectric.buildActivity(CarlendarActivity.class).setup().get();
            a.findViewById(R.id.qiandao_lay).performClick();
        }
        waitFor(() -> "签到 +10".equals(text(a, R.id.qiandao)));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.qiandao_guize_text)).getLastLoadDataWithBaseURL().data.contains("每天签到可得10积分"));
        assertEquals(0, backend.list("signins").size());
        a.findViewById(R.id.qiandao_lay).performClick();
        waitForToast("签到成功");
        waitFor(() -> marked(a).equals(asList(first.toString())));
        assertEquals("已签到", text(a, R.id.qiandao));
        a.findViewById(R.id.qiandao_lay).performClick();
        assertEquals("今天你已经签到过了", ShadowToast.getTextOfLatestToast());

        PointsMall.today = first.plusDays(1);
        CarlendarActivity b = Robolectric.buildActivity(CarlendarActivity.class).setup().get();
        waitFor(() -> "签到 +10".equals(text(b, R.id.qiandao)));
        b.findViewById(R.id.qiandao_lay).performClick();
        waitFor(() -> marked(b).equals(asList(first.toString(), first.plusDays(1).toString())));
        b.findViewById(R.id.canlender_gojifen).performClick();
        JiFenShangChangActivity mall = Robolectric.buildActivity(JiFenShangChangActivity.class,
                shadowOf(b).getNextStartedActivity()).setup().get();
        waitFor(() -> "当前积分：1220".equals(text(mall, R.id.infe_jfsc)));
    }

    @Test
    public void monthsGoBackAndForthButNotPastThisMonth() {
        LocalDate first = LocalDate.now().withDayOfMonth(1), before = first.minusMonths(1).withDayOfMonth(5);
        backend.list("signins").addAll(JsonParser.parseString("[{uid:'1',date:'" + before + "'},{uid:'1',date:'" + first + "'}]").getAsJsonArray());
        CarlendarActivity a = Robolectric.buildActivity(CarlendarActivity.class).setup().get();
        waitFor(() -> marked(a).equals(asList(first.toString())));
        a.findViewById(R.id.btnPreMonth).performClick();
        waitFor(() -> marked(a).equals(asList(before.toString())));
        assertEquals("< " + before.getYear() + " >< " + before.getMonthValue() + " >", shown(a));
        a.findViewById(R.id.btnNextMonth).performClick();
        String thisMonth = "< " + first.getYear() + " >< " + first.getMonthValue() + " >";
        assertEquals(thisMonth, shown(a));
        waitFor(() -> marked(a).equals(asList(first.toString())));
        a.findViewById(R.id.btnNextMonth).performClick();
        assertEquals(thisMonth, shown(a));
        assertEquals(asList(first.toString()), marked(a));
    }
}
