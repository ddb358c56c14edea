/*
 * Dialog that lays out mydialog in onCreate and shows the stored message next to a drawable. The
 * constructor only stores its arguments; the views are looked up later in init.
 */
package com.talnovex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.yiteli.R;

public class MyDialog extends Dialog {
	private Context context;
	private boolean flag;
	private TextView tv_tishi;
	private ImageView iv_photo;
	private String msg;

	public MyDialog(Context context, boolean flag, String msg) {
		super(context);
		this.flag=flag;
		this.msg=msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog);
		// init has to run after setContentView, because findViewById only finds views in the
		// content view set there.
		init();
	}

	private void init() {
		iv_photo = (ImageView) findViewById(R.id.dialog_photo);
		tv_tishi = (TextView) findViewById(R.id.diaglog_tv_tishi);
		if (flag) {
			iv_photo.setImageResource(R.drawable.sheding_ok);
		} else {
			iv_photo.setImageResource(R.drawable.sheding_ok);
		}
		tv_tishi.setText(msg);
	}
}
