/*
 * Shows one text page in a WebView, chosen by the integer "type" extra from the starting Intent.
 * Types 0 to 3 and 5 set a title and fetch HTML content from the server on a background thread.
 * Type 4 loads a fixed external web page directly, and any other type leaves the view empty. The
 * background thread stores the parsed reply in a field and signals a Handler, which then wraps the
 * content in a styled HTML page and loads it.
 */
package com.selnolin.yiteli.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.NomalCodeM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.util.HashMap;

//关于我们，注册协议
public class Comp_InfoActivity extends BaseActivity{
	private WebView web;
	/**
	 * Read from the Intent in onCreate and used again by the background request and by showData to
	 * pick the action and the content field.
	 */
	private int type=0;
	private ProgressDialog pd_get; 
	private NomalCodeM compInfoData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp__info);
		// A missing extra gives 0, so the page is treated as the first case.
		type=getIntent().getIntExtra("type", 0);
		init();
		switch (type) {
		case 0:
			changTitle("关于我们");
			getData();
			break;
		case 1:
			changTitle("帮助中心");
			getData();
			break;
		case 2:
			changTitle("注册协议");
			getData();
			break;
		case 3:
			changTitle("积分规则");
			getData();
			break;
        case 4:
        	changTitle("物流查询");	
        	String url = "http://www.kuaidi100.com";
        	web.loadUrl(url);
			break;
        case 5:
        	// Type 5 takes its title from the Intent, and getData also reads an "id" extra for it.
        	changTitle(getIntent().getStringExtra("title"));
        	getData();
        	 break; 
		default:
			break;
		}
		
	}
	private void init(){
        web = (WebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);        
       web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
        // Setting a plain WebViewClient keeps clicked links inside this WebView rather than
        // handing them to an outside browser.
        web.setWebViewClient(new WebViewClient());
        web.setBackgroundColor(getResources().getColor(R.color.Bg_Grag));
	}
	
	private void getData(){
		// With no network only a toast is shown and the page stays blank; no request is made.
		if (CommonUtil.isNetworkAvailable(this) == 0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
			return;
		}

		new Thread(){
			@Override
			public void run() {
				try {
					HashMap<String,Object> params=new HashMap<String,Object>();
					// Type 5 asks for a single item by id; every other type sends its number to a
					// shared rules action, so types 0, 1, 2 and 3 share one request form and
					// differ only in the type value.
					if(type==5){
						params.put("action", "o_getpushdetails");
						params.put("id", getIntent().getStringExtra("id"));	
					}else{
						params.put("action", "c_getinterule");
						params.put("type", type);	
					}
					String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);
					if (TextUtils.isEmpty(jsonStr)) {
						handler_get.sendEmptyMessage(1);
						return;
					}else{
						Gson gson = new Gson();
						compInfoData=gson.fromJson(jsonStr, NomalCodeM.class);
						// Only a msgcode of "1" counts as success; a failed parse or missing field
						// throws and ends up as code 2 as well.
						if (compInfoData.getMsgcode().equals("1")) {
							handler_get.sendEmptyMessage(0);
						} else {
							handler_get.sendEmptyMessage(2);
							}				
					}
				} catch (Exception e) {
					handler_get.sendEmptyMessage(2);
				}
			
			}
		}.start();
	
	
	}
	/**
	 * Runs on the UI thread because it is created there, so showData can safely touch the WebView.
	 * Codes 1 and 2 show the same toast, so the user cannot tell an empty reply from a server
	 * error.
	 */
	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					showData();
					break;
				case 1:
				case 2:
					PromptManager.showToast(Comp_InfoActivity.this, "服务器获取数据失败");
					break;
			}
		};
	};
	/**
	 * The three branches build the same HTML wrapper: types 0 and 3 insert getInte() from the
	 * reply, every other type inserts getContent(). Any exception is swallowed, leaving the
	 * WebView as it was.
	 */
	private void showData(){
		try {
			 web.getSettings().setJavaScriptEnabled(true);
			 switch (type) {
			case 0:
				String str_canshu = "<!doctype html><html>"
						+"\n"
						+"<meta charset=\"utf-8\">"
						+"<style type=\"text/css\">"
						+"body{padding:0; margin:0;}"+"\n"
						+".view_h1{ width:90%%;display:block; overflow:hidden; margin:0 auto; font-size:1.3em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}"+"\n"
						+".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}"+"\n"
						+".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}"+"\n"
						
						+".con h1,h2,h3,h4,h5,h6{ font-size:1em;}"+"\n"
						
						+" .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}"+"\n"+"</style>"+"\n"
						+"<body style=\"padding:0; margin:0; \"><div class=\"con\">"
						+compInfoData.getData().getInte()
						+"</div></body><ml>";
				// HttpIp.Ip is the base URL, so relative image or link paths in the server HTML
				// resolve against the app's server.
				web.loadDataWithBaseURL(HttpIp.Ip, str_canshu, "text/html", "utf-8", "");//加载html文本内容
				break;
			case 3:
				 str_canshu = "<!doctype html><html>"
						+"\n"
						+"<meta charset=\"utf-8\">"
						+"<style type=\"text/css\">"
						+"body{padding:0; margin:0;}"+"\n"
						+".view_h1{ width:90%%;display:block; overflow:hidden; margin:0 auto; font-size:1.3em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}"+"\n"
						+".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}"+"\n"
						+".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}"+"\n"
						
						+".con h1,h2,h3,h4,h5,h6{ font-size:1em;}"+"\n"
						
						+" .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}"+"\n"+"</style>"+"\n"
						+"<body style=\"padding:0; margin:0; \"><div class=\"con\">"
						+compInfoData.getData().getInte()
						+"</div></body><ml>";
				web.loadDataWithBaseURL(HttpIp.Ip, str_canshu, "text/html", "utf-8", "");//加载html文本内容
				break;	
			default:
				 str_canshu = "<!doctype html><html>"
						+"\n"
						+"<meta charset=\"utf-8\">"
						+"<style type=\"text/css\">"
						+"body{padding:0; margin:0;}"+"\n"
						+".view_h1{ width:90%%;display:block; overflow:hidden; margin:0 auto; font-size:1.3em; color:#333; padding:1em 0; line-height:1.2em; text-align:center;}"+"\n"
						+".view_time{ width:90%; display:block; text-align:center;overflow:hidden; margin:0 auto; font-size:1em; color:#999;}"+"\n"
						+".con{width:90%; margin:0 auto; color:#fff; color:#333; padding:0.5em 0; overflow:hidden; display:block; font-size:0.92em; line-height:1.8em;}"+"\n"
						
						+".con h1,h2,h3,h4,h5,h6{ font-size:1em;}"+"\n"
						
						+" .con img{width: auto; max-width: 100%;height: auto;margin:0 auto;}"+"\n"+"</style>"+"\n"
						+"<body style=\"padding:0; margin:0; \"><div class=\"con\">"
						+compInfoData.getData().getContent()
						+"</div></body><ml>";
				web.loadDataWithBaseURL(HttpIp.Ip, str_canshu, "text/html", "utf-8", null);//加载html文本内容
				break;
			}
			 
		} catch (Exception e) {
			
		}
	}
	

}
