/*
 * Shows one message, taking its title and time from the launching Intent's extras. The body is
 * fetched by id on a background thread and rendered as HTML in a WebView. The worker parses the
 * reply and posts a code to handler_user, which runs on the main thread and dismisses the progress
 * dialog. It then renders the body, shows the server's message, or shows a generic failure.
 * userdata is written before the success code is sent, so ShowMessageInfo reads a filled object.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.MessageDetailM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.HashMap;
import java.util.Map;

public class MyMessageDetailActivity extends BaseActivity {
	private TextView title, content,time;
	private ProgressDialog pd_user;
	private PreferencesUtils sp;
	private WebView help_detail_web;
	private MessageDetailM userdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);

		changTitle("消息详情");
		title = (TextView) findViewById(R.id.title);
		help_detail_web = (WebView) findViewById(R.id.help_detail_web);
		help_detail_web.setVisibility(View.VISIBLE);
		// SINGLE_COLUMN lays the server HTML out to the screen width. The plain WebViewClient
		// keeps link loads inside this view instead of handing them to a browser.
		help_detail_web.getSettings().setJavaScriptEnabled(true);
		help_detail_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		help_detail_web.setWebViewClient(new WebViewClient());
		help_detail_web.setBackgroundColor(getResources().getColor(R.color.Bg_Grag));
		time = (TextView) findViewById(R.id.time);
		title.setText(getIntent().getStringExtra("title"));
		time.setText(getIntent().getStringExtra("time"));
		GetData();
	}

	public void On_Back() {
		finish();
	}

	private void GetData() {
		if (CommonUtil.isNetworkAvailable(MyMessageDetailActivity.this) == 0) {
			PromptManager.showToast(MyMessageDetailActivity.this, "当前无网络连接，请检查网络设置");
		} else {
			pd_user = new ProgressDialog(this);
			pd_user.show();
			// The network call runs off the main thread and reports back only through
			// handler_user.
			new Thread() {
				public void run() {
					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("action", "o_getmessdetails");
						params.put("id", getIntent().getStringExtra("id"));
						String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base, params);
						if (TextUtils.isEmpty(jsonStr)) {
							handler_user.sendEmptyMessage(2);
						} else {
							Gson gson = new Gson();
							userdata = gson.fromJson(jsonStr, MessageDetailM.class);
							// msgcode is compared as the string "1". A match sends code 0, and any
							// other value sends code 1 with the server's msg as the message
							// object.
							if (userdata.getMsgcode().equals("1")) {
								handler_user.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = userdata.getMsg();
								handler_user.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						// Any failure, such as a parse error or a null msgcode, is reported the
						// same way as an empty reply.
						handler_user.sendEmptyMessage(2);
					}
				};
			}.start();
		}
	}

	/**
	 * Message codes are 0 for success, 1 for a server error with its text in obj, and 2 for an
	 * empty reply or an exception. The handler is built as a field on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler_user = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// pd_user is assigned before the thread starts, so it is set by the time any message
			// arrives.
			if (pd_user.isShowing())
				pd_user.dismiss();
			switch (msg.what) {
			case 0:
				ShowMessageInfo();
				break;
			case 1:
				Toast.makeText(MyMessageDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(MyMessageDetailActivity.this, "获取失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Wraps the fetched body in a small HTML page that centres a 90%-wide content block and caps
	 * image width at the page width.
	 */
	public void ShowMessageInfo() {
		String str_canshu = "<!doctype html><html>\n" + "<meta charset=\"utf-8\">" + "<style type=\"text/css\">"+ "body{padding:0; margin:0;}\n" + ".view_h1{ width:90%%;display:block; overflow:hidden; margin:0 auto; font-size:1.3em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}\n"
			   + ".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}\n"
			   + ".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}" + "\n" 
			   + ".con h1,h2,h3,h4,h5,h6{ font-size:1em;}\n"
			   + " .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}\n"
			   + "</style>\n"
			   + "<body style=\"padding:0; margin:0; \">" 
			   + "<div class=\"con\">"
			   + userdata.getData().getMess() 
			   + "</div>" + "</body><ml>";
		help_detail_web.loadDataWithBaseURL("", str_canshu,"text/html", "UTF-8", "");
	}

}
