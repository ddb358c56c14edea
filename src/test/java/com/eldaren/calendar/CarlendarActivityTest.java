/*
 * Robolectric tests of CarlendarActivity, the sign-in calendar, run against a fresh backend with
 * user 1 logged in. signIn pins the day by setting PointsMall.today and builds the screen. It taps
 * the sign button while holding the backend's monitor, waits for the label to offer the points,
 * then taps again. It then waits for the success toast and for the expected marked days. marked
 * reads the days from the calendar card on show by reflection, so the checks follow what the card
 * holds. After each test PointsMall.today is cleared again.
 */
package com.eldaren.calendar;

import static com.selnolin.yiteli.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.activity.JiFenShangChangActivity;
import com.selnolin.yiteli.domin.QianDaoJiLuM.QianDaoJiLuInfo;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.PointsMall;

@RunWith(RobolectricTestRunner.class)
public class CarlendarActivityTest {
    /**
     * The first of the current month; both tests work in this month and the month before it.
     */
    private final LocalDate first = LocalDate.now().withDayOfMonth(1);
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Each test gets a fresh backend and then saves user 1's id and token, as the app holds
        // them after a login.
        backend = Backend.start();
        logIn(backend, "1");
    }

    @After
    public void realDate() {
        // Clears the day pinned by signIn, so later tests are not tied to it.
        PointsMall.today = null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The days the card on show marks signed. */
    private static List<String> marked(CarlendarActivity a) {
        ViewPager pager = a.findViewById(R.id.vp_calendar);
        // The card is picked by the page index modulo 3, e.g. page 7 gives item 1 of the adapter's
        // items.
        Object card = ((CalendarViewAdapter<?>) pager.getAdapter()).getAllItems()[pager.getCurrentItem() % 3];
        List<String> days = new ArrayList<>();
        try {
            // qiandaoList is a private field of CalendarCard, so reflection reads its sign-in
            // records and keeps only their dates.
            Field f = CalendarCard.class.getDeclaredField("qiandaoList");
            f.setAccessible(true);
            ((List<QianDaoJiLuInfo>) f.get(card)).forEach(i -> days.add(i.getDate()));
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of reading as a card with no
            // marks.
            throw new AssertionError(e);
        }
        return days;
    }

    private CarlendarActivity signIn(LocalDate day, String... marks) {
        // Pins the day the backend's points mall takes as today, so sign-ins on two different days
        // fit in one test run.
        PointsMall.today = day;
        CarlendarActivity a;
        synchronized (backend) { // the stand-in answers only after this tap: today's state isn't loaded yet
            a = Robolectric.buildActivity(CarlendarActivity.class).setup().get();
            a.findViewById(R.id.qiandao_lay).performClick();
        }
        // The label offers the points only once today's state has loaded; the first tap came
        // before that.
        waitFor(() -> "签到 +10".equals(text(a, R.id.qiandao)));
        // Tapping now that the state has loaded signs in; the toast below confirms it.
        a.findViewById(R.id.qiandao_lay).performClick();
        waitForToast("签到成功");
        // marks lists every day the card should show as signed, in the card's order.
        waitFor(() -> marked(a).equals(asList(marks)));
        return a;
    }

    @Test
    public void signsInOnceADayOnTwoDaysAndOpensTheMall() {
        // On the first of the month only that day gets marked.
        CarlendarActivity a = signIn(first, first.toString());
        assertTrue(shadowOf((WebView) a.findViewById(R.id.qiandao_guize_text)).getLastLoadDataWithBaseURL().data.contains("每天签到可得10积分"));
        assertEquals("已签到", text(a, R.id.qiandao));
        // A second tap on the same day is refused with a toast instead of signing in again.
        a.findViewById(R.id.qiandao_lay).performClick();
        assertEquals("今天你已经签到过了", ShadowToast.getTextOfLatestToast());

        // On the next day a new screen marks both days.
        CarlendarActivity b = signIn(first.plusDays(1), first.toString(), first.plusDays(1).toString());
        b.findViewById(R.id.canlender_gojifen).performClick();
        // The mall is built from the intent the calendar started, so it opens just as the tap
        // opened it.
        JiFenShangChangActivity mall = Robolectric.buildActivity(JiFenShangChangActivity.class,
                shadowOf(b).getNextStartedActivity()).setup().get();
        waitFor(() -> "当前积分：1220".equals(text(mall, R.id.infe_jfsc)));
    }

    @Test
    public void monthsGoBackAndForthButNotPastThisMonth() {
        LocalDate before = first.minusMonths(1).withDayOfMonth(5);
        // Seeds two records for user 1: day 5 of the month before, and the first of this month.
        backend.list("signins").addAll(JsonParser.parseString("[{uid:'1',date:'" + before + "'},{uid:'1',date:'" + first + "'}]").getAsJsonArray());
        CarlendarActivity a;
        synchronized (backend) { // the month before is asked for while this month's fetch still waits
            a = Robolectric.buildActivity(CarlendarActivity.class).setup().get();
            a.findViewById(R.id.btnPreMonth).performClick();
        }
        // Once the earlier month has loaded, only its own record is marked.
        waitFor(() -> marked(a).equals(asList(before.toString())));
        assertEquals("< " + before.getYear() + " >< " + before.getMonthValue() + " >",
                text(a, R.id.tvCurrentYear) + text(a, R.id.tvCurrentMonth));
        for (int i = 0; i < 2; i++) { // the second stays on this month
            a.findViewById(R.id.btnNextMonth).performClick();
            // The month label must show this month after either tap.
            assertEquals("< " + first.getMonthValue() + " >", text(a, R.id.tvCurrentMonth));
            waitFor(() -> marked(a).equals(asList(first.toString())));
        }
    }
}
