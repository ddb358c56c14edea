package com.selnolin.yiteli;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Base of every screen. The title bar (layout title_bar, included by each screen that has one)
 * holds the back button, the title, a text button on the right, and, for the home tab, the search
 * box and the message entry. These methods look the bar's views up each time, so they work on
 * whatever layout the screen has set; onCreate adds no content, so a subclass may still call
 * requestWindowFeature before setContentView.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The id must be in the current layout, or findViewById returns null and this throws.
     */
    private void show(int id, boolean visible) {
        // GONE, not INVISIBLE, so a hidden part takes no room in the bar.
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * tv_title must be a TextView in the current layout.
     */
    public void changTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    public void ShowTitle() {
        show(R.id.lay_title, true);
    }

    public void HiddenTitle() {
        show(R.id.lay_title, false);
    }

    public void HiddenBtnBack() {
        show(R.id.btn_back, false);
    }

    /** The search box takes the title's place. */
    public void showTopSearch() {
        show(R.id.lay_search, true);
        show(R.id.tv_title, false);
    }

    /**
     * Undoes showTopSearch: the title comes back in the search box's place.
     */
    public void HiddenTopSearch() {
        show(R.id.lay_search, false);
        show(R.id.tv_title, true);
    }

    /**
     * Shows the city selector (lay_selectCity) in the bar.
     */
    public void showTopSelectCity() {
        show(R.id.lay_selectCity, true);
    }

    public void HideTopSelectCity() {
        show(R.id.lay_selectCity, false);
    }

    /** Shows the text button on the right of the bar (btn_wenzi). */
    public void showTopWenZi() {
        show(R.id.btn_wenzi, true);
    }

    /** The placeholder text of an empty screen; screens with one override it. */
    public void setNull(String text) {
    }

    /** The bar's back button. */
    public void On_Back(View v) {
        finish();
    }
}
