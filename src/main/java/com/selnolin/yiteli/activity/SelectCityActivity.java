package com.selnolin.yiteli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.domin.AddressinfoM;
import com.talnovex.view.BuyPopWindow;

/**
 * 选择地区: walks province, city and district in a BuyPopWindow and answers result 16 with the
 * chosen AddressinfoM as "address"; cancelling answers nothing.
 */
public class SelectCityActivity extends BaseActivity implements BuyPopWindow.OnItem2ClickListener, BuyPopWindow.OnClickListener {
	private BuyPopWindow popWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No setContentView: the screen is only the popup over the bare window.
		popWindow = new BuyPopWindow(this);
		popWindow.setOnItem2ClickListener(this);
		popWindow.setOnClickListener(this);
		final View parent = getWindow().getDecorView();
		// The popup needs the window's token, which the decor view has once it is attached.
		parent.post(new Runnable() {
			@Override
			public void run() {
				popWindow.showAsDropDown(parent);
			}
		});
	}

	@Override
	public void onClickOKPop(AddressinfoM address) {
		popWindow.dissmiss();
		// The caller checks result code 16; AddressinfoM can go as an extra only because it is
		// Serializable or Parcelable.
		setResult(16, new Intent().putExtra("address", address));
		finish();
	}

	@Override
	public void onClickCanclePop() {
		// No setResult, so the caller gets RESULT_CANCELED.
		popWindow.dissmiss();
		finish();
	}
}
