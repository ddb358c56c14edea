package com.selnolin.yiteli.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.PreferencesUtils;

/**
 * 个人中心--头像: shows the user's avatar (pref "logo", a path under HttpIp.Ip). The server takes
 * no upload, so it cannot be changed here.
 */
public class PersonImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_image);
		changTitle("头像");
		// Plain concatenation: the pref must hold the rest of the address after HttpIp.Ip.
		ImageLoader.getInstance().displayImage(HttpIp.Ip + PreferencesUtils.getString(this, "logo"),
				(ImageView) findViewById(R.id.person_image));
	}
}
