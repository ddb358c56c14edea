/*
 * Exercises the delivery-address list, the region picker and the address editor against a Backend
 * with user 1 logged in, checking results in its "addresses" records through stored. list builds
 * the address screen and waits for a given number of rows. row and text read views inside a
 * visible row, and delete taps a row's delete control and confirms the dialog. pick waits until
 * the region popup offers a name and taps it; calling it for province, city and district walks the
 * picker down to a region.
 */
package com.selnolin.yiteli.activity;

import static com.selnolin.yiteli.Screens.waitFor;
import static com.selnolin.yiteli.Screens.waitForToast;
import static com.selnolin.yiteli.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.Screens;
import com.selnolin.yiteli.domin.AddressM;
import com.selnolin.yiteli.domin.ShouHuoAddressM;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private Backend backend;

    @Before
    public void logIn() throws Exception {
        backend = Backend.start();
        Screens.logIn(backend, "1");
    }

    /**
     * A missing record makes find return null, as the deletion test shows, so reading a field of a
     * deleted uaid here throws NullPointerException.
     */
    private String stored(String uaid, String field) {
        return backend.find("addresses", "uaid", uaid).get(field).getAsString();
    }

    private ShouhuoAddressActivity list(int rows) {
        ShouhuoAddressActivity a = Robolectric.buildActivity(ShouhuoAddressActivity.class).setup().get();
        // Rows exist as children only once the data has loaded and the list is laid out, so the
        // wait is on the child count.
        waitFor(() -> ((ListView) a.findViewById(R.id.address_listview)).getChildCount() == rows);
        return a;
    }

    private static String text(Activity a, int position, int id) {
        return row(a, position, id).getText().toString();
    }

    private static TextView row(Activity a, int position, int id) {
        // position is a child index among the visible rows, not an adapter position; these tests
        // hold at most three rows, so both agree.
        return ((ListView) a.findViewById(R.id.address_listview)).getChildAt(position).findViewById(id);
    }

    private void delete(Activity a, int position) {
        row(a, position, R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitForToast("删除成功");
    }

    @Test
    public void aTappedAddressBecomesTheDefaultAndIsAnsweredAndAnotherIsDeleted() {
        ShouhuoAddressActivity a = list(2);
        assertEquals("北京北京市海淀区中关村大街1号", text(a, 0, R.id.tv_address));
        assertEquals("【默认】", text(a, 0, R.id.tv_statu));
        // The default address is refused locally, so the toast is read at once.
        row(a, 0, R.id.tv_del).performClick();
        assertEquals("默认收货地址无法删除", ShadowToast.getTextOfLatestToast());

        ListView lv = a.findViewById(R.id.address_listview);
        // Tapping address 2 makes it the default; the screen also sets result code 7 and passes
        // the chosen address in the "address" extra.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        waitForToast("修改成功");
        // "0 1" means address 1 lost the default flag and address 2 gained it.
        assertEquals("0 1", stored("1", "isdefa") + " " + stored("2", "isdefa"));
        assertEquals(7, shadowOf(a).getResultCode());
        assertEquals("2", ((ShouHuoAddressM.ShouHuoAddressInfo) shadowOf(a).getResultIntent().getSerializableExtra("address")).getUaid());

        // The delete waits for row 0 to show the non-default label, because a default address
        // cannot be deleted.
        waitFor(() -> text(a, 0, R.id.tv_statu).equals("【设为默认地址】"));
        delete(a, 0);
        assertEquals(null, backend.find("addresses", "uaid", "1"));
    }

    @Test
    public void aDefaultShownInARecycledRowSetsNoOtherDefault() {
        // The copy gets uaid 3; deepCopy leaves address 2's record untouched.
        JsonObject third = backend.find("addresses", "uaid", "2").deepCopy();
        third.addProperty("uaid", "3");
        backend.list("addresses").add(third);
        ShouhuoAddressActivity a = list(3);
        // Tapping the label on the third row makes address 3 the default.
        row(a, 2, R.id.tv_statu).performClick();
        waitFor(() -> text(a, 2, R.id.tv_statu).equals("【默认】"));
        delete(a, 0);
        waitFor(() -> ((ListView) a.findViewById(R.id.address_listview)).getChildCount() == 2);
        // After the delete the rows are reused; the label on the default's row no longer responds
        // to a click (performClick returns false), and address 3 stays default.
        assertFalse(row(a, 1, R.id.tv_statu).performClick());
        assertEquals("1", stored("3", "isdefa"));
    }

    /** Waits for the region list to offer name, then taps it. */
    private static void pick(ListView lv, String name) {
        // A one-slot array lets the lambda write the found index; it stays -1 while the name is
        // absent, so the wait keeps polling.
        int[] at = {-1};
        waitFor(() -> {
            // The adapter is null until the region list arrives; if the name repeats, the last
            // match wins.
            for (int i = 0; lv.getAdapter() != null && i < lv.getCount(); i++) {
                at[0] = ((AddressM.AddressInfo) lv.getItemAtPosition(i)).getName().equals(name) ? i : at[0];
            }
            return at[0] >= 0;
        });
        lv.performItemClick(null, at[0], 0);
    }

    @Test
    public void aRegionWhoseListFailsToLoadCanBeTappedAgain() {
        Robolectric.buildActivity(SelectCityActivity.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview1);
        JsonElement cities = backend.data.remove("cities"); // the server fails on the cities
        pick(lv, "广东");
        // String.valueOf turns a null latest toast into "null", so the check cannot throw before
        // any toast is shown.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求有误"));
        backend.data.add("cities", cities);
        // With the cities back, tapping 广东 again loads them, showing a failed load leaves the row
        // tappable.
        pick(lv, "广东");
        pick(lv, "深圳");
        pick(lv, "南山区");
    }

    @Test
    public void aNewAddressTakesThePickedRegionAndAnEditKeepsItsOwn() {
        // type 1 opens the editor for a new address.
        AddressEditActivity add = Robolectric.buildActivity(AddressEditActivity.class, new Intent().putExtra("type", 1)).setup().get();
        type(add, R.id.et_name, "易工");
        type(add, R.id.et_phone, "13800000003");
        type(add, R.id.et_address, "科技园路8号");
        add.findViewById(R.id.btn_wenzi).performClick();
        // Name, phone and street are filled in, but saving without a region is refused.
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.lay_quyu).performClick();
        // The picker's intent is captured so SelectCityActivity can run on it, and its result is
        // handed back to the editor with receiveResult.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, picker).setup().get();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview1);
        pick(lv, "广东");
        pick(lv, "深圳");
        pick(lv, "南山区");
        shadowOf(add).receiveResult(picker, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("广东深圳南山区", ((TextView) add.findViewById(R.id.tv_quyue)).getText().toString());
        add.findViewById(R.id.btn_wenzi).performClick();
        waitForToast("保存成功");
        // The new address is stored as uaid 3 with province 2, city 22, district 221, and not as
        // default.
        assertEquals("2 22 221 0", stored("3", "pid") + " " + stored("3", "cid") + " " + stored("3", "aid") + " " + stored("3", "isdefa"));

        // type 0 with uaid 1 edits the stored address, whose fields load asynchronously.
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class,
                new Intent().putExtra("type", 0).putExtra("uaid", "1")).setup().get();
        TextView street = edit.findViewById(R.id.et_address);
        waitFor(() -> street.getText().toString().equals("中关村大街1号"));
        assertEquals("北京北京市海淀区", ((TextView) edit.findViewById(R.id.tv_quyue)).getText().toString());
        street.setText("中关村大街3号");
        // Clears the earlier 保存成功 toast so it is not still on record when the edit's own toast is
        // awaited.
        ShadowToast.reset();
        edit.findViewById(R.id.btn_wenzi).performClick();
        waitForToast("保存成功");
        // No region was picked during the edit, so district 111 is kept with the new street.
        assertEquals("中关村大街3号 111", stored("1", "address") + " " + stored("1", "aid"));
    }
}
