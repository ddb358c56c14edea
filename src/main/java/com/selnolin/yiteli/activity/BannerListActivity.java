/*
 * Shows the goods attached to one banner, named by the "id" extra, in a list whose rows open the
 * product detail screen. GetData posts o_getadvergoods on a worker thread, stores the parsed
 * ProductM in productdata and signals handler_product. On success, handler_product builds a
 * ProductAdapter over that data's list. Each row loads its image through the universal image
 * loader and rounds its corners with getRoundedCornerBitmap. Until an adapter with rows is set,
 * the list shows ll_tishi_banner as its empty view.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.ProductM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.AsyncImageLoader;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.HashMap;
import java.util.List;

/**
 * Banner商品列表
 *
 */
public class BannerListActivity extends BaseActivity {
    private int            page      = 1;
    private ListView       lv_banner;
    private AsyncImageLoader asyncImageLoader;
    private ProductM         productdata;
    private String          id;
    private ProgressDialog pd_product;
    private List<ProductM.ProductInfo> productList;
    private LinearLayout ll_tishi_banner;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_list);
        changTitle("搜索列表");
        id = getIntent().getStringExtra("id");

        lv_banner = (ListView) findViewById(R.id.banner_listview);
        ll_tishi_banner = (LinearLayout) findViewById(R.id.ll_tishi_banner);
        // With no adapter the hint stays visible, so a failed request also leaves it showing.
        lv_banner.setEmptyView(ll_tishi_banner);
        asyncImageLoader = AsyncImageLoader.getInstance(this);
        GetData();

        lv_banner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView,  View view, int i, long l) {
                Intent intent = new Intent(BannerListActivity.this, ProductDetailActivity.class);
                // Position i indexes productList directly, which is valid because rows exist only
                // after ShowProduct has set the adapter over that same list. The gid is passed on
                // as the detail screen's id extra.
                intent.putExtra("id",productList.get(i).getGid());
                startActivity(intent);
            }
        });
    }


    private void GetData() {
        if (CommonUtil.isNetworkAvailable(this) == 0) {
            PromptManager.showToast(BannerListActivity.this, "当前无网络连接，请检查网络设置");
        } else {
            pd_product = new ProgressDialog(this);
            pd_product.show();
            new Thread() {
                public void run() {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("id", id);
                        params.put("action", "o_getadvergoods");
                        String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
                        // Replies are coded as in the other screens: what 0 is success, 1 is an
                        // empty reply or any exception (a parse failure or a null msgcode
                        // included), and 2 is a server refusal with its msg.
                        if (TextUtils.isEmpty(jsonStr)) {
                            handler_product.sendEmptyMessage(1);
                        } else {
                            Gson gson = new Gson();
                            productdata = gson.fromJson(jsonStr, ProductM.class);
                            if (productdata.getMsgcode().equals("1")) { // 成功
                                handler_product.sendEmptyMessage(0);
                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = productdata.getMsg();
                                handler_product.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        handler_product.sendEmptyMessage(1);
                    }
                }
            }.start();
        }
    }

    Handler handler_product = new Handler() {
        // Every message dismisses the dialog, but only success fills the list; for 1 or 2 nothing
        // is shown beyond the empty-view hint.
        public void handleMessage( Message msg) {
            if (pd_product.isShowing()) {
                pd_product.dismiss();
            }
            switch (msg.what) {
                case 0:
                    ShowProduct();
                    break;
            }
        }
    };

    private void ShowProduct() {
        // The adapter reads this field on every call instead of copying it, so the field must stay
        // in step with what the list shows.
        productList = productdata.getData();
        ProductAdapter adapter = new ProductAdapter();
        lv_banner.setAdapter(adapter);
    }

    public class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem( int i) {
            return productList.get(i);
        }

        @Override
        public long getItemId( int i) {
            return i;
        }

        @Override
        public View getView( int i,  View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled. A row is inflated and its holder stored as the tag only when no
            // old view is passed in; otherwise the old holder's views are rebound to position i.
            if (view == null) {
                view = LayoutInflater.from(BannerListActivity.this).inflate(R.layout.item_product_list, null);
                holder = new ViewHolder();
                holder.img = (ImageView) view.findViewById(R.id.product_img);
                holder.tv_pinpai = (TextView) view.findViewById(R.id.product_pinpai);
                holder.tv_name = (TextView) view.findViewById(R.id.product_name);
                holder.tv_price = (TextView) view.findViewById(R.id.product_price);

                view.setTag(holder);
            }
            holder = (ViewHolder) view.getTag();
            ProductM.ProductInfo info = productList.get(i);

            holder.tv_pinpai.setText(info.getBname());
            holder.tv_name.setText(info.getName());
            // Appending an empty string turns the price into text whatever its type, so setText
            // always receives a character sequence.
            holder.tv_price.setText(info.getPrice() + "");

            final ImageView img = holder.img;
            // The image URL is the host HttpIp.Ip followed by the item's relative image path. Each
            // bind starts a new load into the same ImageView, and the listener sets the result
            // itself.
            ImageLoader.getInstance().displayImage(HttpIp.Ip + info.getImage(), img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted( String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed( String imageUri, View view, FailReason failReason) {
                    // A failed load sets the launcher icon as background and drops the bitmap
                    // from an earlier use of the row.
                    img.setImageDrawable(null);
                    img.setBackgroundResource(R.drawable.ic_launcher);
                }

                @Override
                public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage) {
                    // The 20-pixel radius is in the bitmap's own pixels, so the visible rounding
                    // depends on how the view scales the image.
                    img.setImageBitmap(getRoundedCornerBitmap(loadedImage,20));

                }

                @Override
                public void onLoadingCancelled( String imageUri, View view) {

                }
            });


            return view;
        }

        public class ViewHolder {
            private ImageView img;
            private LinearLayout linear;
            private TextView tv_pinpai;
            private TextView tv_name;
            private TextView tv_price;
        }


    }

    /**
     * Returns a new ARGB_8888 bitmap the size of the input, with its corners cut to radius
     * roundPx; the input is left unchanged. A rounded rectangle is drawn as a mask on a
     * transparent canvas, and the source is then drawn with SRC_IN. That mode keeps source pixels
     * only where the mask is opaque and takes their colour from the source, so the mask colour
     * never shows. For a 200 by 100 input and roundPx 20, each corner loses the area outside a
     * quarter circle of radius 20.
     */
    public static Bitmap getRoundedCornerBitmap( Bitmap bitmap, float roundPx) {
        //需要使用的画笔
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        //抗锯齿
        paint.setAntiAlias(true);
        // Clearing to full transparency is what makes the area outside the mask drop out under
        // SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        //定义画笔DST与SRC相交的显示部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source and destination rects are equal, so the bitmap is copied one to one without
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


}
