/*
 * Lists the goods of an order so that each one can be reviewed, using a list that an earlier
 * screen leaves in the shared static Params.Temp_PingJiaGoodsList. An inner adapter binds one row
 * per item with its name, image and a review button. Tapping the button on an item not yet
 * reviewed opens the publishing screen with that item's ids and closes this list. Because the list
 * is read only once in onCreate, the static field must be set before this activity starts.
 */
package com.selnolin.yiteli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.share.Params;

import java.util.List;

//评价晒单列表
public class DingDanPingJiaListActivity extends BaseActivity{
	private ListView listview;
	private List<OrderGoods> goodslist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		changTitle("评价晒单");
		listview = (ListView) findViewById(R.id.listview);
		
		// The list is shared, not copied, so changes made to it elsewhere while this screen is
		// open show up on the next redraw.
		goodslist = Params.Temp_PingJiaGoodsList;
		TaoZhuangListAdapter adapter = new TaoZhuangListAdapter();
		listview.setAdapter(adapter);
	}
	public class TaoZhuangListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goodslist.size();
		}

		@Override
		public Object getItem(int position) {
			return goodslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view is inflated and its child views are cached in a
			// ViewHolder only once, and later calls reuse the holder from the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(DingDanPingJiaListActivity.this)
						.inflate(R.layout.item_dingdan_pingjia_layout, null);
				ViewHolder holder = new ViewHolder();
				holder.img_logo = (ImageView) convertView.findViewById(R.id.pingjia_item_img);				
				holder.tv_name = (TextView) convertView.findViewById(R.id.pingjia_name);
				holder.btn_pj = (TextView) convertView.findViewById(R.id.pingjia_btn);
			
				convertView.setTag(holder);

			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			final OrderGoods goods = goodslist.get(position);
			holder.tv_name.setText(goods.getGname());
			// Type "0" shows the button and "1" hides it; any other value leaves whatever
			// visibility the recycled row had before.
			if(goods.getType().equals("0")){
				holder.btn_pj.setVisibility(View.VISIBLE);
				
			}else if(goods.getType().equals("1")){
				 holder.btn_pj.setVisibility(View.GONE);
			}
			
			// Both branches set the text, the background and the clickable state, because a
			// recycled row may still carry the other state from an earlier item.
			if(!goods.isIscomm()){//未评晒
				holder.btn_pj.setText("去评价");
				holder.btn_pj.setBackgroundResource(R.drawable.red_button_bg);
				holder.btn_pj.setClickable(true);	
				holder.btn_pj.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//去评晒
						Intent intent=new Intent(DingDanPingJiaListActivity.this,PublishedActivity.class);
						intent.putExtra("gid", goods.getGid());
						intent.putExtra("gsid", goods.getGsid());
						startActivity(intent);
						// Finishing here means returning from the publishing screen does not come
						// back to this list.
						finish();
					}
				});
					
			}else{//已评晒
				holder.btn_pj.setText("已评价");
				// Turning off clickable stops touch clicks on a recycled row that may still hold a
				// listener from an item that was not yet reviewed.
				holder.btn_pj.setClickable(false);	
				holder.btn_pj.setBackgroundResource(R.drawable.gay_pingjia_bg);
			}		
			
			// Logo paths are relative, so the server base address is put in front of them before
			// loading.
			ImageLoader.getInstance().displayImage(HttpIp.Ip+goods.getGlogo(), holder.img_logo);		
			
			return convertView;
		}
		public class ViewHolder {
			
			private ImageView img_logo;
			private TextView tv_name,btn_pj;
		}

	}

}
