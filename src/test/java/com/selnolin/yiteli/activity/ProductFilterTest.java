package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.touch;
import static com.selnolin.yiteli.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.yiteli.R;
import com.selnolin.yiteli.share.Params;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductFilterTest {

    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        Params.Temp_SaiXuanPrice = Params.Temp_SaiXuanPinPai = Params.Temp_SaiXuanSort = "";
        Params.Temp_SaiXuanPriceName = Params.Temp_SaiXuanPinPaiName = Params.Temp_SaiXuanSortName = "";
    }

    /** Taps the rows of a picker's lists as they come (category first, when there are two) and confirms. */
    private static Intent pick(Activity a, int code, int... rows) {
        for (int row : rows) {
            waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            ListView list = a.findViewById(a.findViewById(R.id.pop_listview3).getVisibility() == View.VISIBLE
                    ? R.id.pop_listview3 : R.id.pop_listview2);
            list.performItemClick(null, row, row);
        }
        a.findViewById(R.id.tv_sure_pop).performClick();
        assertEquals(code, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    private static void choose(ProductSaiXuan1Activity f, int lay, int... rows) {
        touch(f.findViewById(lay));
        Intent asked = shadowOf(f).getNextStartedActivity();
        shadowOf(f).receiveResult(asked, 15, pick(Robolectric.buildActivity(SaXuanPriceActivity.class, asked).setup().get(), 15, rows));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void thePicksGoBackToTheListAndClearingResetsThemAll() {
        ProductSaiXuan1Activity f = Robolectric.buildActivity(ProductSaiXuan1Activity.class).setup().get();
        choose(f, R.id.saixuan_price_lay, 2);
        choose(f, R.id.saixuan_pinpai_lay, 1);
        choose(f, R.id.saixuan_sort_lay, 1, 1);
        assertEquals("100-500 牧田 螺丝刀", text(f, R.id.price_tv_all) + " " + text(f, R.id.pinpai_tv_all) + " " + text(f, R.id.sort_tv_all));
        touch(f.findViewById(R.id.sure_pop));
        Intent r = shadowOf(f).getResultIntent();
        assertEquals("2 2 22", r.getStringExtra("price") + " " + r.getStringExtra("pinpai") + " " + r.getStringExtra("sort"));

        f = Robolectric.buildActivity(ProductSaiXuan1Activity.class).setup().get();
        assertEquals("牧田", text(f, R.id.pinpai_tv_all));
        touch(f.findViewById(R.id.clear_caixuan));
        touch(f.findViewById(R.id.sure_pop));
        r = shadowOf(f).getResultIntent();
        // "0" is the row "全部", which the list maps to no price range; "" would keep the old one.
        assertEquals("0||", r.getStringExtra("price") + "|" + r.getStringExtra("pinpai") + "|" + r.getStringExtra("sort"));
        assertEquals("全部", text(f, R.id.price_tv_all));
    }

    @Test
    public void theQuickFilterAnswersTheKindAndIdButNothingBeforeItsListCame() {
        ProductSaiXuanActivity q;
        SaXuanPriceActivity p;
        synchronized (backend) { // the stand-in answers nothing before this block ends
            q = Robolectric.buildActivity(ProductSaiXuanActivity.class, new Intent().putExtra("flag", 1)).setup().get();
            q.findViewById(R.id.tv_sure_pop).performClick();
            p = Robolectric.buildActivity(SaXuanPriceActivity.class, new Intent().putExtra("type", 1)).setup().get();
            p.findViewById(R.id.tv_sure_pop).performClick();
        }
        assertFalse(q.isFinishing() || p.isFinishing());
        Intent r = pick(q, 13, 2);
        assertEquals("1 3", r.getIntExtra("flag", -1) + " " + r.getStringExtra("id"));

        r = pick(Robolectric.buildActivity(ProductSaiXuanActivity.class, new Intent().putExtra("flag", 2)).setup().get(), 13, 0, 1);
        assertEquals("2 12", r.getIntExtra("flag", -1) + " " + r.getStringExtra("id"));

    }
}
