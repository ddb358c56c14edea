/*
 * Shows a read-only list of CarInfo entries passed in the intent extra "product", each row with
 * logo, name, price and a quantity prefixed by X. The list is read once in onCreate and the
 * adapter reads it directly, so rows follow that list.
 */
package com.selnolin.yiteli.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.CarInfo;
import com.selnolin.yiteli.share.HttpIp;

import java.util.List;

public class ProductQingDanActivity extends BaseActivity {

	private ListView qingdan_Listview;

	private List<CarInfo> productList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		changTitle("商品清单"); //设置标题栏

		qingdan_Listview = (ListView) findViewById(R.id.listview);

		// The cast is unchecked, so an extra holding other element types would only fail when a
		// row is bound.
		productList = (List<CarInfo>) getIntent().getSerializableExtra("product");

		QingDanListAdapter adapter = new QingDanListAdapter();
		qingdan_Listview.setAdapter(adapter);

	}

	/**
	 * Reuses inflated rows through the ViewHolder kept in each view's tag; each getView call
	 * rebinds every field.
	 */
	public class QingDanListAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductQingDanActivity.this).inflate(R.layout.item_taozhuangtehui_layout, null);
				ViewHolder holder = new ViewHolder();
				holder.img_logo = (ImageView) convertView.findViewById(R.id.taozhuang_item_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.taozhuang_name);
				holder.tv_price = (TextView) convertView.findViewById(R.id.taozhuang_price);
				holder.tv_num = (TextView) convertView.findViewById(R.id.taozhuang_num);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			CarInfo info = productList.get(position);
			holder.tv_name.setText(info.getName());
			holder.tv_price.setText(info.getPrice());
			holder.tv_num.setText("X" + info.getNum());

			// The logo path is appended to HttpIp.Ip and loaded through the shared image loader
			// instance.
			ImageLoader.getInstance().displayImage(HttpIp.Ip + "" + info.getLogo(),holder.img_logo); // 显示图片

			return convertView;
		}

		public class ViewHolder {
			private ImageView img_logo;
			private LinearLayout linear;
			private TextView tv_name, tv_num, tv_price;
		}

	}

	
}
