package com.selnolin.yiteli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;

/**
 * The invoice of the order being filled in: answers result 11 with "fapiao" (the invoice title,
 * "" for none) and "has" (0 with an invoice, 1 without).
 */
public class TfapiaoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tfapiao);
		changTitle("发票信息");
		final EditText et_fapiao = (EditText) findViewById(R.id.et_fapiao);
		findViewById(R.id.btn_fapiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a title of only spaces counts as no invoice.
				String fapiao = et_fapiao.getText().toString().trim();
				Intent data = new Intent();
				data.putExtra("fapiao", fapiao);
				// A blank title gives "has" 1; any title gives 0.
				data.putExtra("has", TextUtils.isEmpty(fapiao) ? 1 : 0);
				// The caller checks result 11; leaving by the back key sets no result.
				setResult(11, data);
				finish();
			}
		});
	}
}
