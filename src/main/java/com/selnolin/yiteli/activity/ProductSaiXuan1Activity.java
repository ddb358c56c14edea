/*
 * Summary screen for product filtering with three rows: price, brand and category. Tapping a row
 * opens SaXuanPriceActivity with a type of 0, 1 or 2 and request code 14. A result with code 15
 * brings back an id and a name, which onActivityResult stores both in this activity's fields and
 * in the static Params Temp_SaiXuan fields. Those Params values outlive this screen: initView
 * restores the labels from them, confirm sends their ids back with result code 13, and clear
 * resets them.
 */
package com.selnolin.yiteli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.share.Params;

public class ProductSaiXuan1Activity extends BaseActivity implements View.OnTouchListener {

    private TextView cancle_pop, title_pop, sure_pop;
    private TextView tv_price, tv_pinpai, tv_sort;
    private RelativeLayout price_lay, pinpai_lay, sort_lay;
    private Button clear_caixuan;
    
    /**
     * Last id and name returned by the picker for each row, kept alongside the copies written to
     * Params.
     */
    private String priceID = "";
    private String PinPaiID = "";
    private String SortID = "";
    String minp = "";
    String maxp = "";
    String priceName;
    String pinpaiName = "";
    String sortName = "";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saixuan_layout);
        
        initView();
        setlistener();
    }


    /**
     * Binds the views, then restores each row label from the name Params saved on an earlier
     * visit. A null or empty name leaves the layout's own default text.
     */
    private void initView() {
        price_lay = (RelativeLayout) findViewById(R.id.saixuan_price_lay);
        pinpai_lay = (RelativeLayout) findViewById(R.id.saixuan_pinpai_lay);
        sort_lay = (RelativeLayout) findViewById(R.id.saixuan_sort_lay);
        tv_price = (TextView) findViewById(R.id.price_tv_all);
        tv_pinpai = (TextView) findViewById(R.id.pinpai_tv_all);
        tv_sort = (TextView) findViewById(R.id.sort_tv_all);
        cancle_pop = (TextView) findViewById(R.id.cancle_pop);
        title_pop = (TextView) findViewById(R.id.title_pop);
        sure_pop = (TextView) findViewById(R.id.sure_pop);
        
        if (!TextUtils.isEmpty(Params.Temp_SaiXuanPriceName)) {
            tv_price.setText(Params.Temp_SaiXuanPriceName);
        }
        
        if (!TextUtils.isEmpty(Params.Temp_SaiXuanPinPaiName)) {
            tv_pinpai.setText(Params.Temp_SaiXuanPinPaiName);
        }
        
        if (!TextUtils.isEmpty(Params.Temp_SaiXuanSortName)) {
            tv_sort.setText(Params.Temp_SaiXuanSortName);
        }
        
        clear_caixuan = (Button) findViewById(R.id.clear_caixuan);
    }

    /**
     * All six views share this activity's onTouch. Each must therefore have a background drawable,
     * because onTouch changes its alpha.
     */
    private void setlistener() {
        price_lay.setOnTouchListener(this);
        pinpai_lay.setOnTouchListener(this);
        sort_lay.setOnTouchListener(this);
        cancle_pop.setOnTouchListener(this);
        sure_pop.setOnTouchListener(this);
        clear_caixuan.setOnTouchListener(this);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for every event keeps the whole gesture coming to this listener up to
        // ACTION_UP, where the action runs. ACTION_CANCEL only restores the alpha, so a press that
        // is cancelled triggers nothing.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Alpha 100 out of 255 dims the pressed view until it is released or the gesture is
            // cancelled.
            view.getBackground().setAlpha(100);
            break;
        case MotionEvent.ACTION_UP:
            view.getBackground().setAlpha(255);
            switch (view.getId()) {
            case R.id.cancle_pop:
                finish();
                break;
                
            case R.id.sure_pop:
                Intent res_intent = new Intent();
                // The ids are read from Params rather than from the fields. Choices made on an
                // earlier visit, or reset by clear, are therefore sent as well.
                res_intent.putExtra("price", Params.Temp_SaiXuanPrice);
                res_intent.putExtra("pinpai", Params.Temp_SaiXuanPinPai);
                res_intent.putExtra("sort", Params.Temp_SaiXuanSort);
                // The opening screen receives result code 13 with the extras price, pinpai and
                // sort.
                setResult(13, res_intent);
                finish();
                break;
                
            case R.id.saixuan_price_lay:
                // All three rows open the same picker. The type extra tells it which list to show
                // and comes back in the result, so onActivityResult knows which row to update.
                // Request code 14 is the one matched there.
                Intent intent = new Intent(this, SaXuanPriceActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 14);
                break;
                
            case R.id.saixuan_pinpai_lay:
                Intent intent2 = new Intent(this, SaXuanPriceActivity.class);
                intent2.putExtra("type", 1);
                startActivityForResult(intent2, 14);
                break;
                
            case R.id.saixuan_sort_lay:
                Intent intent3 = new Intent(this, SaXuanPriceActivity.class);
                intent3.putExtra("type", 2);
                startActivityForResult(intent3, 14);
                break;
                
            case R.id.clear_caixuan:
                // Both the id and the name are reset. The name matters because the next visit
                // restores labels from the Params names. The price goes back to row 0 ("全部"),
                // which the list maps to no price range.
                Params.Temp_SaiXuanPrice = "0";
                Params.Temp_SaiXuanPriceName = "";
                Params.Temp_SaiXuanPinPai = "";
                Params.Temp_SaiXuanPinPaiName = "";
                Params.Temp_SaiXuanSort = "";
                Params.Temp_SaiXuanSortName = "";
                tv_price.setText("全部");
                tv_pinpai.setText("全部");
                tv_sort.setText("全部");
                break;
                
            default:
                break;
            }
            break;
            
        case MotionEvent.ACTION_CANCEL:
            view.getBackground().setAlpha(255);
            break;
            
        default:
            break;
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result coded 15 from request 14 is used. A back press or any other code leaves
        // the labels and Params unchanged.
        if (requestCode == 14 && resultCode == 15) {
            // A result without a type extra defaults to 0 and so updates the price row.
            switch (data.getIntExtra("type", 0)) {
            case 0:
                priceID = data.getStringExtra("id");
                priceName = data.getStringExtra("name");
                tv_price.setText(priceName);
                // Writing to Params as well as to the fields lets the next visit restore the
                // label, and lets confirm send the id.
                Params.Temp_SaiXuanPrice = priceID;
                Params.Temp_SaiXuanPriceName = priceName;
                break;
                
            case 1:
                PinPaiID = data.getStringExtra("id");
                pinpaiName = data.getStringExtra("name");
                tv_pinpai.setText(pinpaiName);
                Params.Temp_SaiXuanPinPai = PinPaiID;
                Params.Temp_SaiXuanPinPaiName = pinpaiName;
                break;
                
            case 2:
                SortID = data.getStringExtra("id");
                sortName = data.getStringExtra("name");
                tv_sort.setText(sortName);
                Params.Temp_SaiXuanSort = SortID;
                Params.Temp_SaiXuanSortName = sortName;
                break;
                
            default:
                break;
            }
        }
    }
}
