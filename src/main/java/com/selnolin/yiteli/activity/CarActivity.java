/*
 * Shows the signed-in user's shopping cart, fetched from the server, and lets the user select
 * rows, change quantities, delete the selected rows or pass them on to the order form. onResume
 * calls GetData, which posts on a worker thread and reports back through handler_product;
 * ShowProduct then rebuilds the selection and the adapter. The selection lives in the static
 * isSelected map, keyed by row position, and is shared by the row checkboxes, both select-all
 * boxes, the totals in SuanMoney and both bottom buttons. Quantity changes and deletes go to the
 * server first, and only their success handlers reload the cart, with isChange telling ShowProduct
 * whether to keep the current selection.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CarInfo;
import com.selnolin.yiteli.domin.CarM;
import com.selnolin.yiteli.domin.CommontM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.AsyncImageLoader;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */
public class CarActivity extends BaseActivity {

	private Button btn_car_delete;//清除数据
	private CheckBox ck_isok_del,ck_isok;//全选
	private TextView jiesuan_car,tv_heji,tv_zongjine;//结算
	private LinearLayout lay_go_jiesuan;
	RelativeLayout lay_go_delet;
	private Button btn_back;
	private ListView car_listview;
	private TextView tv_delect;//编辑
	private LinearLayout ll_tishi_car;//当购物车为空的时候显示

	private int flag=0;//0是结算，1是删除
	private boolean isChange=false;//数量修改后重新加载时保留当前选中状态
	
	private PreferencesUtils sp;
	/**
	 * Last parsed cart response; written on the worker thread in GetData and read by ShowProduct
	 * on the main thread only after message 0 arrives.
	 */
	private CarM productdata;
	/**
	 * Parsed response of the last delete request.
	 */
	private CommontM resultData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_car);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume, not only in onCreate, reloads the list each time the screen
		// returns to the foreground, including after the order screen started below is closed.
		GetData();
	}

	private void initView(){
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setVisibility(View.VISIBLE);
		ll_tishi_car= (LinearLayout) findViewById(R.id.ll_tishi_car);
		lay_go_jiesuan=(LinearLayout)findViewById(R.id.lay_go_jiesuan);
		lay_go_delet=(RelativeLayout)findViewById(R.id.lay_go_delet);
		tv_delect=(TextView)findViewById(R.id.tv_delect);
		btn_car_delete=(Button)findViewById(R.id.btn_car_delete);

		intiButton();//初始化按钮
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Toggles flag between 0 and 1 and lets intiButton swap the bottom bars; the toggle is
		// refused while the cart has no rows.
		tv_delect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(productList.size()==0){
					PromptManager.showToast(CarActivity.this, "您的购物车没有商品");
				}else{
					switch (flag) {
					case 0:
						flag=1;
						tv_delect.setText("完成");
						break;
					case 1:
						flag=0;
						tv_delect.setText("编辑");
						break;
					default:
						break;
					}
					intiButton();//初始化按钮
				}
			}
		});
		
		tv_delect=(TextView)findViewById(R.id.tv_delect);
		car_listview=(ListView)findViewById(R.id.car_listview);
		// The list shows ll_tishi_car instead of rows whenever the adapter reports a count of 0.
		car_listview.setEmptyView(ll_tishi_car);
		ck_isok_del=(CheckBox)findViewById(R.id.ck_isok_del);
		ck_isok=(CheckBox)findViewById(R.id.ck_isok);
		tv_heji=(TextView)findViewById(R.id.tv_heji);
		jiesuan_car=(TextView)findViewById(R.id.jiesuan_car);
		tv_zongjine=(TextView)findViewById(R.id.tv_zongjine);

		// Touch is handled directly to give press feedback: alpha 100 on down, restored on up or
		// cancel, and the delete runs only on ACTION_UP. Returning true consumes every event, so
		// no click listener on the button would fire.
		btn_car_delete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.getBackground().setAlpha(100);
						break;
					case MotionEvent.ACTION_UP:
						view.getBackground().setAlpha(255);
						final ArrayList<String> delList=new ArrayList<String>();
						// Keys are positions into productList, so isSelected must be indexed the
						// same way as the current list.
						Iterator<Map.Entry<Integer, Boolean>> iter = isSelected.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Integer, Boolean> entry = iter.next();
							Integer pos = entry.getKey();
							boolean isck = entry.getValue();
							if(isck){
								delList.add(productList.get(pos).getId());
							}
						}
						//变为以逗号分隔id
						StringBuffer sb=new StringBuffer();
						// Joins the ids with commas and no trailing comma, e.g. ids "7" and "9"
						// become "7,9".
						for(int i=0;i<delList.size();i++){
							if(i==delList.size()-1){
								sb.append(delList.get(i));
							}else{
								sb.append(delList.get(i)+",");
							}
						}

						Del(sb.toString());
						break;
					case MotionEvent.ACTION_CANCEL:
						view.getBackground().setAlpha(255);
						break;
				}
				return true;
			}
		});
		jiesuan_car.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.getBackground().setAlpha(100);
						break;
					case MotionEvent.ACTION_UP:
						view.getBackground().setAlpha(255);
						ArrayList<CarInfo> carinfoList=new ArrayList<CarInfo>();
						Iterator<Map.Entry<Integer, Boolean>> iter = isSelected.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Integer, Boolean> entry = iter.next();
							Integer pos = entry.getKey();
							boolean isck = entry.getValue();
							if(isck){
								carinfoList.add(productList.get(pos));
							}
						}

						// The list is sent as a Serializable extra, so its CarInfo elements must
						// serialize; the totals are the values from the last SuanMoney call, sent
						// as strings.
						if(carinfoList.size()>0){
							Intent intent=new Intent(CarActivity.this,TianXieDingDanActivity.class);
							intent.putExtra("isCheckProduct",carinfoList);
							intent.putExtra("tv_heji",allmoney+"");//商品总价
							intent.putExtra("allship",allship+"");//总运费
							intent.putExtra("isGoods",1);
							startActivity(intent);

						}else{
							PromptManager.showToast(CarActivity.this, "请选择您要购买的商品");
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						view.getBackground().setAlpha(255);
						break;
				}
				return true;
			}
		});

		// Both select-all boxes are kept in the same state so that switching between the checkout
		// and delete bars shows a matching box.
		ck_isok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(productList.size()==0){
					ck_isok.setChecked(false);
					PromptManager.showToast(CarActivity.this, "您的购物车没有商品");
				}else{
					if (ck_isok.isChecked())
					{
						for (int i = 0; i < productList.size(); i++)
						{
							isSelected.put(i, true);
						}
					}else{
						for (int i = 0; i < productList.size(); i++)
						{
							isSelected.put(i, false);
						}
					}
					SuanMoney();
					ck_isok_del.setChecked(ck_isok.isChecked());
					adapter.notifyDataSetChanged();
				}

			}
		});

		ck_isok_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ck_isok_del.isChecked())
				{
					for (int i = 0; i < productList.size(); i++)
					{
						isSelected.put(i, true);
					}
				}else{
					for (int i = 0; i < productList.size(); i++)
					{
						isSelected.put(i, false);
					}
				}
				ck_isok.setChecked(ck_isok_del.isChecked());
				SuanMoney();
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**初始化按钮*/
	private void intiButton(){
		// Values of flag other than 0 and 1 leave both bars as they are.
		switch (flag) {
			case 0:
				lay_go_jiesuan.setVisibility(View.VISIBLE);
				lay_go_delet.setVisibility(View.GONE);
				break;
			case 1:
				lay_go_jiesuan.setVisibility(View.GONE);
				lay_go_delet.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * 获取购物车数据
	 */
	private void GetData() {
		// A result of 0 is treated as offline: only a toast is shown, with no dialog and no
		// request.
		if (CommonUtil.isNetworkAvailable(this)==0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_product = new ProgressDialog(CarActivity.this);
			pd_product.show();
			// The request runs off the main thread; the outcome reaches the UI only as
			// handler_product messages: 0 for success, 1 for an empty reply or any exception, 2
			// when the server's msgcode is not "1".
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("uid", PreferencesUtils.getString(CarActivity.this, "uid") );
						params.put("action", "o_getscar");
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base,params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_product.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							productdata = gson.fromJson(jsonStr, CarM.class);
								// A null msgcode throws here and is caught below, which sends
								// message 1.
								if(productdata.getMsgcode().equals("1")){
									handler_product.sendEmptyMessage(0);
								}else{
									Message msg=new Message();
									msg.what=2;
									msg.obj=productdata.getMsg();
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

	/** 处理购物车数据的请求结果 **/
	private boolean isRun = false;
	private int page = 1;
	private ProgressDialog pd_product;
	Handler handler_product = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// pd_product is created before the thread starts, so it is non-null for every message
			// and is dismissed whatever the outcome.
			if (pd_product.isShowing()) {
				pd_product.dismiss();
			}
			switch (msg.what) {
				case 0:
					isRun = false;
					ShowProduct();
					break;
				case 1:
					// On failure the list, the selection and the labels are reset to zero; before
					// the first successful load the adapter is still null and nothing changes.
					if(productList!=null&&adapter!=null){
						productList.clear();
						isSelected.clear();
						tv_heji.setText("合计：￥0.00");
						tv_zongjine.setText("总金额：￥0.00");
						jiesuan_car.setText("去结算(0)");
						adapter.notifyDataSetChanged();
					}


					break;
				case 2:
					if(productList!=null&&adapter!=null){
						productList.clear();
						isSelected.clear();
						tv_heji.setText("合计：￥0.00");
						tv_zongjine.setText("总金额：￥0.00");
						jiesuan_car.setText("去结算(0)");
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};
	/**
	 * Replaced wholesale by ShowProduct on each load and cleared in place by the failure cases of
	 * handler_product.
	 */
	private List<CarInfo> productList = new ArrayList<CarInfo>();

	/**
	 * Replaces productList with the server's list. When isChange is false (first load or after a
	 * delete), or the list no longer has as many rows as there are position keys, every row is
	 * reselected and both select-all boxes are checked. When true (after a quantity change)
	 * existing position keys are kept, so selections survive only while row order is unchanged.
	 */
	private void ShowProduct() {
		productList = productdata.getData();
		// Example: three rows are selected and the server then returns two, so the key count (3)
		// no longer matches the list size (2) and every row is reselected.
		if(!isChange||isSelected.size()!=productList.size()){
			isChange=false;
			isSelected.clear();
			for (int i = 0; i < productList.size(); i++)
			{
				isSelected.put(i, true);
			}
			SuanMoney();
			ck_isok.setChecked(true);
			ck_isok_del.setChecked(true);
		}else{
			// Only the reload right after the quantity change keeps the selection.
			isChange=false;
			SuanMoney();
		}
		adapter=new ProductAdapter();
		car_listview.setAdapter(adapter);
	}

	/**计算金额**/
	double allmoney=0.00;//总金额
	double allship=0.00;//总运费
	/**
	 * Recomputes both totals from scratch over the checked positions, using each row's server-side
	 * price and num rather than the text field. Example: price "12.5", num "2" and ship "3" give
	 * allmoney 25.0, allship 3.0 and a total of 28.0. A checked row with a null price or ship
	 * still counts toward the checkout count but adds nothing to the totals.
	 */
	private void SuanMoney(){
		Iterator<Map.Entry<Integer, Boolean>> iter = isSelected.entrySet().iterator();
		allmoney=0.00;//记得点击一次就要置0，要不会无线相加
		allship=0.00;
		int isselelct = 0;
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iter.next();
			Integer pos = entry.getKey();
			boolean isck = entry.getValue();
			if(isck){
				isselelct++;
				CarInfo info=productList.get(pos);
				if(info.getdAllShip()!=null&&info.getPrice()!=null){

					allship += Double.valueOf(info.getdAllShip());//运费
					allmoney +=Double.valueOf(info.getPrice())*Integer.valueOf(info.getNum());//单价乘以数量

				}
			}
		}

		tv_heji.setText("合计：￥" + allmoney);//获取总金额
		tv_zongjine.setText("总金额：￥" + (allmoney + allship));//获取总金额
		jiesuan_car.setText("去结算(" + isselelct + ")");

	}

	ProductAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * One row per CarInfo, with the position as its id. Views are recycled through ViewHolder, so
	 * every listener and value is set again on each getView, because a reused view may have shown
	 * another position.
	 */
	public class ProductAdapter extends BaseAdapter
	{
		public ProductAdapter()
		{
		}

		public int getCount()
		{
			return productList.size();
		}

		public Object getItem(int position)
		{
			return productList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView,
                            ViewGroup parent)
		{
			if (null == convertView)
			{
				convertView = LayoutInflater.from(CarActivity.this)
						.inflate(R.layout.item_car_listview, null);
				ViewHolder holder = new ViewHolder();
				holder.is_car = (CheckBox) convertView.findViewById(R.id.ck_car);
				holder.img = (ImageView) convertView.findViewById(R.id.car_img);
				holder.tv_title = (TextView) convertView.findViewById(R.id.car_title);
				holder.tv_price = (TextView) convertView.findViewById(R.id.car_price);
				holder.bt_jia = (Button) convertView
						.findViewById(R.id.btn_jia);
				holder.bt_jian = (Button) convertView
						.findViewById(R.id.btn_jian);
				holder.num_et = (EditText) convertView.findViewById(R.id.et_num);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final CarInfo info = productList.get(position);
			// Type 0 shows the plain name; type 1 appends an inline image whose src is the
			// drawable's resource id, which ProImageGetter parses back, sized at 15 by 60 dp
			// converted to pixels. Any other type leaves the title untouched.
			switch(Integer.valueOf(info.getType())){
				case 0:
					holder.tv_title.setText(info.getName());
					break;
				case 1:
					String height=String.valueOf(CommonUtil.dip2px(CarActivity.this,15));
					String width=String.valueOf(CommonUtil.dip2px(CarActivity.this,60));
					String str=info.getName()+"  "+"<img height="+height+" width="+width
							+" src=\""+ R.drawable.yh_ico+"\">";
					holder.tv_title.setText(Html.fromHtml(str, new ProImageGetter(),null));
					break;
			}

			holder.tv_price.setText("￥" + info.getPrice());
			holder.num_et.setText(info.getNum());
			// Flips this position's entry, then scans every entry to decide whether both
			// select-all boxes stay checked. The unboxing in the check requires the key to exist,
			// which ShowProduct guarantees for every listed position.
			holder.is_car.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isSelected.get(position))
					{
						isSelected.put(position, false);
					}else{
						isSelected.put(position, true);
					}
					Iterator<Map.Entry<Integer, Boolean>> iter = isSelected.entrySet().iterator();
					boolean isallselelct = true;
					while (iter.hasNext()) {
						Map.Entry<Integer, Boolean> entry = iter.next();
						boolean isck = entry.getValue();
						if(isck==false){
							isallselelct=false;
						}
					}
					SuanMoney();
					ck_isok.setChecked(isallselelct);
					ck_isok_del.setChecked(isallselelct);
				}
			});
			// Setting the state programmatically does not invoke the OnClickListener above, so
			// this does not toggle the selection again.
			holder.is_car.setChecked((isSelected.get(position)));


			final EditText et_num=holder.num_et;

			// The quantity is read from the field, not from info (unless the field holds no number),
			// and never goes below 1. The list changes only after the server confirms, through
			// handler_num.
			holder.bt_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Example: a field holding "3" sends a request for 2; a field holding "1" only
					// shows a toast.
					int num=count(et_num,info);
					if(num==1){
						PromptManager.showToast(CarActivity.this, "不能再减了");
					}else{
						num--;
						if(num==0){
							num=1;
						}
						Num(info.getId(),num);
					}
				}
			});

			holder.bt_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// There is no upper limit on the quantity sent.
					int num=count(et_num,info);
					num++;
					Num(info.getId(),num);
				}
			});


			ImageView img=holder.img;
			// The image URL is HttpIp.Ip followed by the row's logo path.
			ImageLoader.getInstance(). displayImage(HttpIp.Ip+info.getLogo(), img);

			return convertView;
		}
		public class ViewHolder
		{
			private CheckBox is_car;
			private ImageView img;
			private TextView tv_title, tv_price;
			private Button bt_jian,bt_jia;
			private EditText num_et;
		}
	}

	/** The quantity typed in the field, or the row's own when the field holds no number. */
	private int count(EditText et_num, CarInfo info) {
		try {
			return Integer.valueOf(et_num.getText().toString());
		} catch (NumberFormatException e) {
			return Integer.valueOf(info.getNum());
		}
	}

	/**修改购物车的数量**/
	private void Num(final String id, final int num) {
		if (CommonUtil.isNetworkAvailable(this)==0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_modscar");
						params.put("id", id);
						params.put("uid", PreferencesUtils.getString(CarActivity.this, "uid") );
						params.put("num", num);
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base,params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_num.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							CommontM job = gson.fromJson(jsonStr, CommontM.class);
							if(job.getMsgcode().equals("1")){
								handler_num.sendEmptyMessage(0);
							}else{
								handler_num.sendEmptyMessage(2);
							}
						}
					} catch (Exception e) {
						handler_num.sendEmptyMessage(2);
					}
				}
			}.start();
		}
	}

	private Handler handler_num=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					// Setting isChange before the reload lets ShowProduct keep the current
					// selection, provided the row count is unchanged.
					isChange=true;
					GetData();
					break;
			}
		}
	};

	/** 删除购物车 **/
	private ProgressDialog pd_del;
	/**
	 * On success, handler_del shows a toast, switches back to the checkout bar and reloads with
	 * isChange false, so every remaining row is selected again.
	 */
	private void Del(final String ids) {//多个id以逗号分隔
		if (CommonUtil.isNetworkAvailable(this)==0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
		} else {
			pd_del = new ProgressDialog(this);
			pd_del.setMessage("删除中...");
			pd_del.show();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_delscar");
						params.put("id", ids);
						params.put("uid", PreferencesUtils.getString(CarActivity.this, "uid") );
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base,params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_del.sendEmptyMessage(1);
						} else {
							Gson gson = new Gson();
							resultData = gson.fromJson(jsonStr, CommontM.class);
							if(resultData.getMsgcode().equals("1")){
								handler_del.sendEmptyMessage(0);
							}else{
								handler_del.sendEmptyMessage(2);
							}
						}
					} catch (Exception e) {
						handler_del.sendEmptyMessage(2);
					}
				}
			}.start();
		}
	}

	private Handler handler_del=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// pd_del is created before the thread starts, so it exists for every message and is
			// dismissed before the message kind is examined.
			if (pd_del.isShowing()) {
				pd_del.dismiss();
			}
			switch(msg.what){
				case 0:
					PromptManager.showToast(CarActivity.this, "删除成功");
					isChange=false;
					flag=0;
					tv_delect.setText("编辑");
					intiButton();//初始化按钮
					GetData();
					break;
			}
		}
	};

	/**
	 * Static, so it is shared by every instance of this activity and lives as long as the class;
	 * ShowProduct and the failure cases of handler_product clear or rebuild it.
	 */
	private static HashMap<Integer,Boolean> isSelected;

	//初始化对象
	static
	{
		isSelected = new HashMap<Integer, Boolean>();
	}

	/**
	 * Resolves the image tags built in getView by parsing src as a resource id. The bounds must be
	 * set because a Drawable with its default empty bounds draws nothing.
	 */
	private final class ProImageGetter implements Html.ImageGetter {

		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source); //根据id从资源文件中获取图片对象
			Drawable drawable = getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			return drawable;
		}
	}
}
