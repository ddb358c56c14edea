/*
 * Shows one help topic, chosen by the "id" extra, as HTML in a WebView. onCreate reuses the
 * message-detail layout: it hides the time and content views, shows the WebView, then calls
 * getHelp. getHelp posts the id on a worker thread and signals handler_save with a code. On code 0
 * the handler calls ShowHelpData to load the parsed HTML; code 2 shows the server's message and
 * code 1 only closes the dialog.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.HelpDetailM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.HashMap;

public class HelpDetailActivity extends BaseActivity{

	private String id = "";
	private TextView title, content, time;
	private WebView web;
	
	private HelpDetailM helpData;
	private ProgressDialog pd_upload;
	/**
	 * Created during construction, so it runs on the UI thread, where the WebView may be touched.
	 * pd_upload is assigned before the worker starts, so it is already set when a message arrives.
	 */
	private Handler handler_save = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 取消进度条显示
			if (pd_upload.isShowing()) {
				pd_upload.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowHelpData();
				break;
			case 2:
				PromptManager.showToast(HelpDetailActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		changTitle("帮助详情");
		title = (TextView)findViewById(R.id.title);
		content = (TextView)findViewById(R.id.content);
		time = (TextView)findViewById(R.id.time);
		web = (WebView)findViewById(R.id.help_detail_web);
		time.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		web.setVisibility(View.VISIBLE);
		id = getIntent().getStringExtra("id");
		getHelp();
	}

	private void getHelp() {
		// Without a network only a toast is shown, and the WebView stays blank.
		if (CommonUtil.isNetworkAvailable(HelpDetailActivity.this) == 0) {
			PromptManager.showToast(HelpDetailActivity.this, "当前无网络连接，请检查网络设置");
			return;
		}
		pd_upload = new ProgressDialog(HelpDetailActivity.this);
		// 显示进度条
		pd_upload.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("id", id);
					// A null, empty or failed reply sends code 1, a msgcode of "1" sends 0, and
					// anything else sends the server message as 2.
					parameters.put("action","c_gethelpdetails");
					String json = NetUtils.sendByClientPost(HttpIp.Ip_Base2,
							parameters);
					System.out.println();
					if ((json == null) || (json.equals(""))) {
						handler_save.sendEmptyMessage(1);
					} else {
						Gson g = new Gson();
						helpData = g.fromJson(json, HelpDetailM.class);
						if (helpData.getMsgcode().equals("1")) {
							handler_save.sendEmptyMessage(0);
						} else {
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = helpData.getMsg();
							handler_save.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					handler_save.sendEmptyMessage(1);
				}

			}
		}).start();
	}
	private void ShowHelpData(){
		// The reply's HTML is loaded with HttpIp.Ip as the base URL, so relative image and link
		// paths in it resolve against that server.
		web.loadDataWithBaseURL(HttpIp.Ip, helpData.getData().getContent(), "text/html", "utf-8", "");
	}

}
