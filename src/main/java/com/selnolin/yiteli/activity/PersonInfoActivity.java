/*
 * Profile-editing menu: the four rows found in onCreate use this activity as their click listener,
 * and onClick maps the tapped row's id to the avatar, nickname, identity or shipping-address
 * screen.
 */
package com.selnolin.yiteli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener{
	/**资料修改*/
	private LinearLayout lay;
	/**
	 * Each row id here must match a case in onClick, or tapping that row does nothing.
	 */
	private LinearLayout lay_Image,lay_nicheng,shenfen,lay_address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		changTitle("资料修改");
		//头像
		lay_Image = (LinearLayout) findViewById(R.id.lay_touxiang);
		//昵称
		lay_nicheng = (LinearLayout) findViewById(R.id.lay_nicheng);
		
		//身份识别
		shenfen = (LinearLayout) findViewById(R.id.lay_shenfen);
		//收货地址
		lay_address = (LinearLayout) findViewById(R.id.lay_address);
		lay_Image.setOnClickListener(this);
		lay_nicheng.setOnClickListener(this);
		shenfen.setOnClickListener(this);
		lay_address.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Every listed case starts its screen without extras or a result request; any other id
		// falls through and opens nothing.
		switch(v.getId()){
		case R.id.lay_touxiang:
			Intent intent = new Intent(PersonInfoActivity.this, PersonImageActivity.class);
			startActivity(intent);
			break;
		case R.id.lay_nicheng:
			Intent intent_nicheng = new Intent(PersonInfoActivity.this, PersonNiChengActivity.class);
			startActivity(intent_nicheng);
			break;
		case R.id.lay_shenfen:
			Intent intent_shenfen = new Intent(PersonInfoActivity.this,ShenFenShiBieActivity.class);
			startActivity(intent_shenfen);
			break;
		case R.id.lay_address:
			Intent intent_shouhuo = new Intent(PersonInfoActivity.this,ShouhuoAddressActivity.class);
			startActivity(intent_shouhuo);
			break;
			
		}
	}
}
