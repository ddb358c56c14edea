/*
 * Shows a three-page first-run guide in a ViewPager whose adapter serves views inflated once in
 * onCreate. A row of dot indicators is built in code, and the selected page's dot is highlighted
 * on every page change. Tapping the last page's item_03 layout stores "splish" = "1", which
 * SplishActivity checks to skip the guide later, then opens MainActivity and finishes.
 */
package com.selnolin.yiteli;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnolin.yiteli.util.PreferencesUtils;

import java.util.ArrayList;

public class Splish_PagerActivity extends BaseActivity {
    ViewPager pager = null;
    /**
     * Page order is list order, and each view is kept for the activity's lifetime, so pages
     * removed by destroyItem are re-added rather than re-inflated.
     */
    ArrayList<View> viewContainter = new ArrayList<View>();
    private ImageView[] indicator_imgs;
    private View v;
    private PreferencesUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splish__pager);

        pager = (ViewPager) findViewById(R.id.viewpager);
        //加载ViewPager的每一页布局文件
        View view1 = LayoutInflater.from(this).inflate(R.layout.s_item1, null);
        View view2 = LayoutInflater.from(this).inflate(R.layout.s_item2, null);
        View view3 = LayoutInflater.from(this).inflate(R.layout.s_item3, null);

        // The indicator container must be found before initIndicator adds the dots to it.
        v = findViewById(R.id.indicator);
        initIndicator();

        viewContainter.add(view1);
        viewContainter.add(view2);
        viewContainter.add(view3);

        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return viewContainter.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(viewContainter.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                ((ViewPager) container).addView(viewContainter.get(position));
                // Position 2 is the last of the three pages. Its listener is set again whenever
                // that page is instantiated, replacing the previous one.
                if (position == 2) {
                    LinearLayout item_03 = (LinearLayout) viewContainter.get(position).findViewById(R.id.item_03);
                    Button button = (Button) viewContainter.get(position).findViewById(R.id.btn_in);
                    item_03.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Read by SplishActivity; with this set and an unchanged version,
                            // later launches go straight to MainActivity.
                            PreferencesUtils.putString(Splish_PagerActivity.this, "splish", "1");
                            Intent intent = new Intent(Splish_PagerActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

                // The page view itself is the key object, which isViewFromObject checks by
                // identity.
                return viewContainter.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Clears every dot, then highlights the selected one. The indicator array holds
                // exactly three entries, so it must grow along with any added page, or
                // indicator_imgs[position] goes out of bounds.
                for (int i = 0; i < indicator_imgs.length; i++) {
                    indicator_imgs[i].setBackgroundResource(R.drawable.lb_02);
                }
                indicator_imgs[position].setBackgroundResource(R.drawable.lb_01);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void initIndicator() {
        indicator_imgs = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            ImageView imgView = new ImageView(this);
            // Layout params are in pixels: each dot is 15×15 with 7 px side and 10 px top and
            // bottom margins.
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(15, 15);
            params_linear.setMargins(7, 10, 7, 10);

            imgView.setLayoutParams(params_linear);
            indicator_imgs[i] = imgView;

            // The first dot starts highlighted because the pager opens on page 0.
            if (i == 0) {
                indicator_imgs[i].setBackgroundResource(R.drawable.lb_01);
            } else {
                indicator_imgs[i].setBackgroundResource(R.drawable.lb_02);
            }

            ((ViewGroup) v).addView(indicator_imgs[i]);
        }
    }


}
