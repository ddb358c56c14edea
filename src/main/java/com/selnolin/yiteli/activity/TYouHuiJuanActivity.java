/*
 * Lets the user pick at most one coupon from the list passed in the "tyhj" intent extra, and
 * returns it as result 9 under "yhj". The selection lives in the isSelected map from row position
 * to Boolean. The adapter reads this map to check each box, and the checkbox listener rewrites it
 * so that only the tapped row can be true. The button scans the map and finishes with the chosen
 * coupon, or with a new empty coupon when nothing is checked.
 */
package com.selnolin.yiteli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.YouHuiJuanM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TYouHuiJuanActivity extends BaseActivity {
	private ListView listview;
	private LinearLayout ll_tishi_tyhj;
	private Button btn_tyhj;
	ArrayList<YouHuiJuanM.YouHuiJuanInfo> yhjList;
	/**
	 * Maps each row position to its checked state. It is filled with false for every coupon before
	 * the adapter is set, so get(position) never returns null during binding.
	 */
	private Map<Integer, Boolean> isSelected;
	private List beSelectedData=new ArrayList<YouHuiJuanM.YouHuiJuanInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tyouhuijuan_layout);
		changTitle("使用优惠卷");
		listview=(ListView) findViewById(R.id.tyhj_listview);
		ll_tishi_tyhj=(LinearLayout) findViewById (R.id.ll_tishi_tyhj);
		listview.setEmptyView(ll_tishi_tyhj);
		btn_tyhj=(Button) findViewById(R.id.btn_tyhj);
		yhjList = (ArrayList<YouHuiJuanM.YouHuiJuanInfo>) getIntent().getSerializableExtra("tyhj");
		if (isSelected != null) 
		{ 
			isSelected = null; 
		} 
		isSelected = new HashMap<Integer, Boolean>(); 
		// 初始化数据 
		for (int i = 0; i < yhjList.size(); i++) { 
			isSelected.put(i, false); 
		} 
		if (beSelectedData.size() > 0) { 
			beSelectedData.clear(); 
		}
		YouHuiJuanAdapter adapter=new YouHuiJuanAdapter();
		listview.setAdapter(adapter);

		btn_tyhj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 将钱数和优惠卷ID返回个界面 
				YouHuiJuanM.YouHuiJuanInfo info= (new YouHuiJuanM()).new YouHuiJuanInfo();
				// At most one value is true, so the loop leaves info at that coupon or at the
				// empty default.
				Iterator iter = isSelected.keySet().iterator(); 
				while (iter.hasNext()) { 
					int key = (Integer) iter.next(); 
					boolean val = isSelected.get(key); 
					if (val) { 
						info=yhjList.get(key);
					}
				}
				Intent intent=new Intent();
				intent.putExtra("yhj", info);
				// The calling screen has to match result code 9 and the key "yhj" to read the
				// choice.
				setResult(9, intent);
				finish();
			}
		});
	}
	public class YouHuiJuanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return yhjList.size();
		}

		@Override
		public Object getItem(int position) {
			return yhjList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			//获取View对象，返回页面
			//创建ViewHolder
			if(convertView ==null){
				convertView=LayoutInflater.from(TYouHuiJuanActivity.this).inflate(R.layout.item_tyouhuijuan, null);
				ViewHolder holder =new ViewHolder();
				holder.checkBox=(CheckBox)convertView.findViewById(R.id.ck_tyhj);
				holder.tv_price=(TextView) convertView.findViewById(R.id.tyoujui_price);
				holder.tv_guize=(TextView) convertView.findViewById(R.id.tyouhui_guize);
				holder.tv_date=(TextView) convertView.findViewById(R.id.tyouhui_date);
				convertView.setTag(holder);
			}
			// The holder is created only when a row is inflated; recycled views reuse the one
			// stored in their tag.
			ViewHolder holder=(ViewHolder) convertView.getTag();


			final YouHuiJuanM.YouHuiJuanInfo info = yhjList.get(position);
			holder.tv_price.setText("￥"+info.getLimit());
			holder.tv_guize.setText("满"+info.getLmoney()+"可抵用");
			holder.tv_date.setText("有效期："+info.getStime()+"-"+info.getEtime());


			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Inverts the tapped row, clears every row, then stores the inverted value,
					// which gives a single choice. Example with three coupons: tapping row 1 gives
					// {0:false,1:true,2:false}, tapping row 2 then leaves only 2 true, and tapping
					// row 2 again leaves all false.
					boolean checked = isSelected.get(position);
					if (checked) {
						checked = !checked;
					} else {
						checked = true;
					}
					Iterator<Integer> iter = isSelected.keySet().iterator();
					while (iter.hasNext()) {
						int key = iter.next();
						isSelected.put(key, false);
					}
					isSelected.put(position, checked);

					// Rebinds the visible rows from the map, so a box that was checked in another
					// row is unticked.
					notifyDataSetChanged();
					beSelectedData.clear();
					if (checked) {
						beSelectedData.add(yhjList.get(position));
					}
				}
			});

			// setChecked does not fire the OnClickListener set above, so syncing the box from the
			// map does not change the selection.
			holder.checkBox.setChecked(isSelected.get(position));

			return convertView;
		}

		public class ViewHolder{
			private CheckBox checkBox;
			private TextView tv_price,tv_guize,tv_date;
			private LinearLayout linear;
		}
	}
}
