/*
 * Shows the user's browsing history in three tabs (products, technical items and product
 * encyclopedia entries) using one list widget with pull-to-refresh turned off. onCreate reads all
 * three histories once from their local database helpers and starts on the product tab. Tapping
 * tv1, tv2 or tv3 recolours the tabs, installs the matching adapter, updates the count label and
 * records the active tab in Flag. The item click listener reads Flag to choose which list to index
 * and which detail screen to open, so Flag and the installed adapter must always change together.
 */
package com.selnolin.yiteli.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.db.JiShuDbHelper;
import com.selnolin.yiteli.db.ProductDbHelper;
import com.selnolin.yiteli.db.ShangPinBaiKeDbHelper;
import com.selnolin.yiteli.domin.JiShuZhiDaoM;
import com.selnolin.yiteli.domin.ProductBaikeM;
import com.selnolin.yiteli.domin.ProductDetailM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的足迹
 */
public class MyZuJiActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The single list widget shared by all three tabs; switching tabs only replaces its adapter.
	 */
	private PullToRefreshListView sc_listview;
	private TextView tv1,tv2,tv3;
	private ProductDbHelper productDb;
	private JiShuDbHelper JishuDb;
	private ShangPinBaiKeDbHelper SpbkDb;
	private LinearLayout ll_tishi_zuji;
	
	private TextView history_zuji;
	private PullToRefreshListView jishu_listview,baike_listview;
	
	private LinearLayout zuji_shuliang_lay;
	
	/**
	 * Each list is replaced in onCreate by whatever the matching helper's queryAll returns; the
	 * tab handlers substitute an empty list if that result is null.
	 */
	private List<ProductDetailM.ProductDetailInfo> productList = new ArrayList<ProductDetailM.ProductDetailInfo>();
	private List<JiShuZhiDaoM.JiShuZhiDaiInfo> jishuList = new ArrayList<JiShuZhiDaoM.JiShuZhiDaiInfo>();
	private List<ProductBaikeM.ProductBaikeInfo> baikeList = new ArrayList<ProductBaikeM.ProductBaikeInfo>();

	/**
	 * Active tab: 0 for products, 1 for technical items, 2 for encyclopedia entries. It is set
	 * only in onClick and read by the item click listener. It starts at 0 to match the product
	 * adapter installed in onCreate.
	 */
	private int Flag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshouchang);
		changTitle("我的足迹");		
		tv1 = (TextView) findViewById(R.id.shouchang_tv1);
		tv2 = (TextView) findViewById(R.id.shouchang_tv2);
		tv3 = (TextView) findViewById(R.id.shouchang_tv3);
		history_zuji = (TextView) findViewById(R.id.history_zuji);
		ll_tishi_zuji = (LinearLayout) findViewById(R.id.ll_tishi_zuji);
		zuji_shuliang_lay = (LinearLayout) findViewById(R.id.zuji_shuliang_lay);
		zuji_shuliang_lay.setVisibility(View.VISIBLE);
		sc_listview = (PullToRefreshListView) findViewById(R.id.shouchang_good); 
		// While the active list has no rows, ll_tishi_zuji is shown in place of the list.
		sc_listview.setEmptyView(ll_tishi_zuji);
		// DISABLED turns off the pull gesture, so the history is read once and is never reloaded
		// from the list.
		sc_listview.setMode(PullToRefreshBase.Mode.DISABLED);
		
		productDb = new ProductDbHelper(this);
		JishuDb = new JiShuDbHelper(this);
		SpbkDb = new ShangPinBaiKeDbHelper(this);
		// All three histories are loaded synchronously before the first adapter exists, so
		// getCount sees the data on the first layout.
		productList = productDb.queryAll();
		jishuList = JishuDb.queryAll();
		baikeList = SpbkDb.queryAll();
		
		ProductAdapter adapter = new ProductAdapter();
		sc_listview.setAdapter(adapter);
		// The label starts with the product total because the product tab is the initial one.
		history_zuji.setText("历史商品浏览记录("+productList.size()+")");
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		
		sc_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = null;
				// Every branch subtracts one from position before indexing, treating position 1 as
				// the first data row; for example, a tap on position 3 opens the entry at index 2.
				switch (Flag) {
				case 0:
					 intent = new Intent(MyZuJiActivity.this, ProductDetailActivity.class);
					// Products are identified by getGid, while the other two kinds use getId.
					intent.putExtra("id", productList.get(position-1).getGid());
					break;

				case 1:
					 intent = new Intent(MyZuJiActivity.this, JieJueFangAnDetailActivity.class);
					intent.putExtra("id", jishuList.get(position-1).getId());
					// A technical item of type "0" opens the detail screen with type 1; any other
					// type opens it with type 2.
					if (jishuList.get(position-1).getType().equals("0")) {
						intent.putExtra("type", 1);
					} else {
						intent.putExtra("type", 2);
					}
					
					break;
				case 2:
					intent = new Intent(MyZuJiActivity.this,ProductBaiKeDetailActivity.class);
					intent.putExtra("id", baikeList.get(position-1).getId());
					break;

				default:
					break;
				}
				startActivity(intent);
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Each branch highlights the tapped tab (white text on App_Oragen) and greys the other
		// two. It then installs a fresh adapter bound to that tab's list and stores the tab index
		// in Flag.
		switch (v.getId()) {
		case R.id.shouchang_tv1:
			tv1.setTextColor(getResources().getColor(R.color.White));
			tv1.setBackgroundColor(getResources().getColor(R.color.App_Oragen));
			tv2.setTextColor(getResources().getColor(R.color.tv_gray));
			tv2.setBackgroundColor(getResources().getColor(R.color.White));
			tv3.setTextColor(getResources().getColor(R.color.tv_gray));
			tv3.setBackgroundColor(getResources().getColor(R.color.White));
			
			// A null result from queryAll is swapped for an empty list, so the new adapter's
			// getCount returns 0.
			if (productList == null) {
				productList = new ArrayList<ProductDetailM.ProductDetailInfo>();
			}
		
			ProductAdapter adapter = new ProductAdapter();
			sc_listview.setAdapter(adapter);
			history_zuji.setText("历史商品浏览记录("+productList.size()+")");
			Flag = 0;
			break;

		case R.id.shouchang_tv2:
			//技术
			tv2.setTextColor(getResources().getColor(R.color.White));
			tv2.setBackgroundColor(getResources().getColor(R.color.App_Oragen));
			tv1.setTextColor(getResources().getColor(R.color.tv_gray));
			tv1.setBackgroundColor(getResources().getColor(R.color.White));
			tv3.setTextColor(getResources().getColor(R.color.tv_gray));
			tv3.setBackgroundColor(getResources().getColor(R.color.White));
			if (jishuList == null) {
				jishuList = new ArrayList<JiShuZhiDaoM.JiShuZhiDaiInfo>();
			}
			
			// Technical items use a different row layout, so they need their own adapter class.
			Product2Adapter adaptet = new Product2Adapter();
			sc_listview.setAdapter(adaptet);
			// The label text is the same on every tab; only the number in brackets changes.
			history_zuji.setText("历史商品浏览记录("+jishuList.size()+")");
			Flag = 1;
			
			break;
		case R.id.shouchang_tv3:
			//商品百科
			tv3.setTextColor(getResources().getColor(R.color.White));
			tv3.setBackgroundColor(getResources().getColor(R.color.App_Oragen));
			tv2.setTextColor(getResources().getColor(R.color.tv_gray));
			tv2.setBackgroundColor(getResources().getColor(R.color.White));
			tv1.setTextColor(getResources().getColor(R.color.tv_gray));
			tv1.setBackgroundColor(getResources().getColor(R.color.White));
			history_zuji.setText("历史商品浏览记录("+baikeList.size()+")");
			
			if (baikeList == null) {
				baikeList = new ArrayList<ProductBaikeM.ProductBaikeInfo>();
			}
			
			Product3Adapter adapter3 = new Product3Adapter();
			sc_listview.setAdapter(adapter3);
			Flag = 2;
			break;

		default:
			break;
		}

	}
	
	/**
	 * Binds productList to item_taozhuangtehui_layout rows, showing the name, the getMinp value
	 * and the logo; the quantity view is hidden.
	 */
	public class ProductAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object getItem(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when no recycled view is offered. Its child views are
			// cached in a ViewHolder tag, so reused rows skip the findViewById lookups.
			if(convertView == null){
				convertView = LayoutInflater.from(MyZuJiActivity.this).inflate(R.layout.item_taozhuangtehui_layout, null);
				ViewHolder holder = new ViewHolder();
				holder.img_logo = (ImageView) convertView.findViewById(R.id.taozhuang_item_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.taozhuang_name);
				holder.tv_price = (TextView) convertView.findViewById(R.id.taozhuang_price);
				holder.tv_num = (TextView) convertView.findViewById(R.id.taozhuang_num);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ProductDetailM.ProductDetailInfo info = productList.get(position);
				holder.tv_name.setText(info.getName());
				holder.tv_price.setText(info.getMinp());			
				holder.tv_num.setVisibility(View.GONE);
				// The stored logo path is prefixed with HttpIp.Ip to build the address that
				// ImageLoader fetches.
				ImageLoader.getInstance().displayImage(HttpIp.Ip+info.getLogo(), holder.img_logo);

			return convertView;
		}

		public class ViewHolder{

			private ImageView img_logo;
			private TextView tv_name,tv_price,tv_num;
			private LinearLayout linear;
		}
	}
	
	/**
	 * Binds jishuList to item_product_list rows showing the title, author, time and keywords. It
	 * hides the two views held as tv_wu1 and tv_wu2, and switches the video overlay by item type.
	 */
	public class Product2Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return jishuList.size();
		}

		@Override
		public Object getItem(int position) {
			return jishuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null){
				
				convertView = LayoutInflater.from(MyZuJiActivity.this).inflate(R.layout.item_product_list, null);
				ViewHolder holder = new ViewHolder();
				holder.logo = (ImageView) convertView.findViewById(R.id.product_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.product_name);
				holder.tv_auth= (TextView) convertView.findViewById(R.id.product_auth);
				holder.tv_time = (TextView) convertView.findViewById(R.id.product_pinpai);
				holder.tv_wu1 = (TextView) convertView.findViewById(R.id.prodect_pinpai1);
				holder.tv_wu2 = (TextView) convertView.findViewById(R.id.product_price);
				holder.tv_keys = (TextView) convertView.findViewById(R.id.product_price1);
				holder.isShiPin = (ImageView) convertView.findViewById(R.id.img_shipin);
				holder.shipin_bg = (ImageView) convertView.findViewById(R.id.product_shipin_bg);
				holder.product_shipin_btn = (ImageView) convertView.findViewById(R.id.product_shipin_btn);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			JiShuZhiDaoM.JiShuZhiDaiInfo info = jishuList.get(position);
			holder.tv_name.setText(info.getTitle());
			holder.tv_auth.setText("作者："+info.getAuthor());
				holder.tv_auth.setVisibility(View.VISIBLE);
			
			holder.tv_time.setText("发布时间："+info.getTime());
			// A null keyword value is displayed as 无 instead of the text "null".
			holder.tv_keys.setText("关键字："+(info.getKeywords() == null?"无":info.getKeywords()));
			holder.tv_wu1.setVisibility(View.GONE);
			holder.tv_wu2.setVisibility(View.GONE);
			// Type "0" hides the three video indicators, and type "1" shows them.
			if (info.getType().equals("0")) {
				//文章
				holder.isShiPin.setVisibility(View.GONE);
				holder.shipin_bg.setVisibility(View.GONE);
				holder.product_shipin_btn.setVisibility(View.GONE);
			}else if (info.getType().equals("1")) {
				//视频
				holder.isShiPin.setVisibility(View.VISIBLE);
				holder.shipin_bg.setVisibility(View.VISIBLE);
				holder.product_shipin_btn.setVisibility(View.VISIBLE);
			}
			// The image view is copied to a final local so the anonymous listener can still reach
			// it when loading finishes.
			final ImageView img = holder.logo;
			ImageLoader.getInstance().displayImage(HttpIp.Ip+info.getLogo(), img,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// If loading fails, the launcher icon is set as the view's background.
					img.setBackgroundResource(R.drawable.ic_launcher);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// On success, the loaded bitmap is passed through
					// CommonUtil.getRoundedCornerBitmap with 20f, and the result replaces the
					// image.
					img.setImageBitmap(CommonUtil.getRoundedCornerBitmap(loadedImage, 20f));
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {		
				}
			});
			return convertView;
		}
		public class ViewHolder{
			private ImageView logo,img_shipin,isShiPin,shipin_bg,product_shipin_btn;
			private TextView tv_name,tv_auth,tv_time,tv_wu1,tv_wu2,tv_keys;
			
		}
	}
	
	/**
	 * Reuses the product row layout for encyclopedia entries, showing only the logo and a title
	 * with a red label in front.
	 */
	public class Product3Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return baikeList.size();
		}

		@Override
		public Object getItem(int position) {
			return baikeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(MyZuJiActivity.this).inflate(R.layout.item_taozhuangtehui_layout, null);
				ViewHolder holder = new ViewHolder();
				holder.img_logo = (ImageView) convertView.findViewById(R.id.taozhuang_item_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.taozhuang_name);
				holder.tv_price = (TextView) convertView.findViewById(R.id.taozhuang_price);
				holder.tv_num = (TextView) convertView.findViewById(R.id.taozhuang_num);
				holder.tv_guige = (TextView) convertView.findViewById(R.id.guige_taozhuang);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ProductBaikeM.ProductBaikeInfo info = baikeList.get(position);
				// The prefix marks the row as an encyclopedia entry, because all tabs share the
				// same row layouts.
				String strs = "(商品百科)"+info.getTitle();
				holder.tv_guige.setVisibility(View.GONE);
				SpannableStringBuilder style=new SpannableStringBuilder(strs); 
				// The span covers characters 0 to 6, which is exactly the six-character prefix
				// "(商品百科)". Only the label turns red, and the title keeps its normal colour.
				style.setSpan(new ForegroundColorSpan(Color.RED),0,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_name.setText(style);
				holder.tv_price.setVisibility(View.GONE);
				holder.tv_num.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(HttpIp.Ip+info.getLogo(), holder.img_logo);
			
			return convertView;
		}
		
		public class ViewHolder{

			private ImageView img_logo;
			private TextView tv_name,tv_price,tv_guige,tv_num;
			private LinearLayout linear;
		}
	}
}
