/*
 * Lets the user rate an item with one to five stars and a text comment, then posts the review to
 * the server. Star taps in onClick update the star images and the score held in pingjia3.
 * On_PingJia checks the text is not empty and hands off to pingJia, which shows a progress dialog
 * and sends the request on a worker thread. The worker parses the reply into commontdata and
 * reports the outcome to handler_pj by message code. The handler, running on the main thread,
 * closes the progress dialog and shows a toast or the points dialog.
 */
package com.selnolin.yiteli.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolin.yiteli.BaseActivity;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.PingJiaResultM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.share.Params;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.FileUtils;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PreferencesUtils;
import com.selnolin.yiteli.util.PromptManager;

import java.io.File;
import java.util.HashMap;

@SuppressLint("SdCardPath")
public class PublishedActivity extends BaseActivity implements View.OnClickListener{

	private PreferencesUtils sp;

	private EditText et_content;


	/** 1分星 */
	private ImageView img_3_1;
	/** 2分星 */
	private ImageView img_3_2;
	/** 3分星 */
	private ImageView img_3_3;
	/** 4分星 */
	private ImageView img_3_4;
	/** 5分星 */
	private ImageView img_3_5;

	/**
	 * File path of the capture target chosen by photo(); empty until photo() runs.
	 */
	private String path="";

	/** 判断照相 */
	private static final int TAKE_PICTURE = 0;

	/**
	 * Star score sent as starnum; it starts at 5, so a review sent without tapping any star
	 * carries 5, and onClick sets it to 1–5.
	 */
	private int pingjia3 =5;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selectimg);

		// Views are looked up first because Init() attaches its text watcher to the et_content
		// found here.
		initmyView();

		Init();

		// gid and gsid identify the item and its specification in the review request; they become
		// null if the intent lacks these extras.
		gid = getIntent().getStringExtra("gid");
		gsid = getIntent().getStringExtra("gsid");

		changTitle("评价");

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initmyView() {
		et_content = (EditText) findViewById(R.id.et_content);


		img_3_1 = (ImageView) findViewById(R.id.img_3_1);
		img_3_2 = (ImageView) findViewById(R.id.img_3_2);
		img_3_3 = (ImageView) findViewById(R.id.img_3_3);
		img_3_4 = (ImageView) findViewById(R.id.img_3_4);
		img_3_5 = (ImageView) findViewById(R.id.img_3_5);

		img_3_1.setOnClickListener(this);
		img_3_2.setOnClickListener(this);
		img_3_3.setOnClickListener(this);
		img_3_4.setOnClickListener(this);
		img_3_5.setOnClickListener(this);

	}

	private TextView zishu;

	public void Init(){
		zishu=(TextView) findViewById(R.id.zishu_pingjia);

		et_content.addTextChangedListener(new TextWatcher() {

			/*记录光标的位置*/
			private int editStart;
			private int editEnd;

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// temp holds the whole current text; afterTextChanged, which Android calls after
				// this method for the same edit, reads it.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = et_content.getSelectionStart();
				editEnd = et_content.getSelectionEnd();

				// Remaining count is 100 minus the length, e.g. 30 characters show 70.
				zishu.setText("您还可以输入" + (100 - temp.length())
						+ "个字符");

				// Past 140 characters, the character just before the cursor is removed and the
				// cursor moves back one, e.g. 141 characters with the cursor at 141 become 140
				// with the cursor at 140; setText runs this watcher again on the shortened text.
				if(temp.length()>140)
				{
					Toast.makeText(PublishedActivity.this,
							"你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
					s.delete(editStart-1, editEnd);
					int tempSelection = editStart - 1;
					et_content.setText(s);
					et_content.setSelection(tempSelection);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public String getString(String string) {
		if (string == null) {
			return "";
		}
		for (int i = string.length() - 1; i > 0; i++) {
			char ch = string.charAt(i);
		}
		return null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 调用照相机
	 */
	public void photo() {

		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		StringBuffer sDir = new StringBuffer();
		// Uses a MyPicture folder on external storage when it is mounted, otherwise one under the
		// system root directory.
		if (hasSDcard()) {
			sDir.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
		} else {
			String dataPath = Environment.getRootDirectory().getPath();
			sDir.append(dataPath + "/MyPicture/");
		}
		File fileDir = new File(sDir.toString());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// The current time in milliseconds names the file, e.g. a capture at 1000 ms becomes
		// 1000.jpg; the camera app writes to this location through EXTRA_OUTPUT.
		File file = new File(fileDir, System.currentTimeMillis() + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	public static boolean hasSDcard() {

		// True only when the external storage state equals MEDIA_MOUNTED.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public void onClick(View v) {
		// Each star lights itself and the stars before it: set3Black resets all five to star_02,
		// then stars 1 to n get star_01 and pingjia3 becomes n, e.g. tapping img_3_3 lights three
		// stars and sets 3.
		switch (v.getId()) {

		case R.id.img_3_1:
			set3Black();
			img_3_1.setImageResource(R.drawable.star_01);
			pingjia3 = 1;
			break;

		case R.id.img_3_2:
			set3Black();
			img_3_1.setImageResource(R.drawable.star_01);
			img_3_2.setImageResource(R.drawable.star_01);
			pingjia3 = 2;
			break;

		case R.id.img_3_3:
			set3Black();
			img_3_1.setImageResource(R.drawable.star_01);
			img_3_2.setImageResource(R.drawable.star_01);
			img_3_3.setImageResource(R.drawable.star_01);
			pingjia3 = 3;
			break;

		case R.id.img_3_4:
			set3Black();
			img_3_1.setImageResource(R.drawable.star_01);
			img_3_2.setImageResource(R.drawable.star_01);
			img_3_3.setImageResource(R.drawable.star_01);
			img_3_4.setImageResource(R.drawable.star_01);
			pingjia3 = 4;
			break;

		case R.id.img_3_5:
			set3Black();
			img_3_1.setImageResource(R.drawable.star_01);
			img_3_2.setImageResource(R.drawable.star_01);
			img_3_3.setImageResource(R.drawable.star_01);
			img_3_4.setImageResource(R.drawable.star_01);
			img_3_5.setImageResource(R.drawable.star_01);
			pingjia3 = 5;
			break;
		default:
			break;
		}
	}

	/**
	 * Shows all five stars as unselected, the base state each onClick case builds on.
	 */
	private void set3Black() {
		img_3_1.setImageResource(R.drawable.star_02);
		img_3_2.setImageResource(R.drawable.star_02);
		img_3_3.setImageResource(R.drawable.star_02);
		img_3_4.setImageResource(R.drawable.star_02);
		img_3_5.setImageResource(R.drawable.star_02);
	}

	/**
	 * Takes a View like a click handler; an empty comment stops here with a toast and sends no
	 * request.
	 */
	public void On_PingJia(View v){
		if(TextUtils.isEmpty(et_content.getText().toString())){
			PromptManager.showToast(getApplicationContext(), "请输入评价内容");
		}else{
			pingJia();
		}
	}


	/**
	 * Runs after a successful submit and reads the points value from commontdata, which the worker
	 * thread filled before sending message 0.
	 */
	private void ShowDialog() {
		//---------------------自建窗口，特别要注意的是，就算背景是透明，也不能漏了这一行 -------------------
		final View view2 = View.inflate(this, R.layout.setting_custom_dialog, null);

		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		dialog.getWindow().setContentView(view2);

		TextView tishi = (TextView) view2.findViewById(R.id.text_dialog);
		tishi.setText("评价获取积分：" + commontdata.getData().getJfvalue());

		/** 取消按钮 */
		TextView btn_Cancel = (TextView) view2.findViewById(R.id.cancle);

		// The cancel button is hidden, though its listener stays attached.
		btn_Cancel.setVisibility(View.GONE);

		btn_Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		/** 确定按钮 */
		TextView btn_OK = (TextView) view2.findViewById(R.id.sure);
		btn_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PublishedActivity.this.finish();
				FileUtils.deleteDir();
			}
		});
	}

	private ProgressDialog pd_pj;
	private PingJiaResultM commontdata;
	private String gid = "";
	private String gsid="";

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; what 0 is success, 1 an empty reply or exception, and 2 a server message carried in
	 * obj.
	 */
	private Handler handler_pj = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// The progress dialog opened in pingJia is closed before any outcome is handled.
			if (pd_pj.isShowing()) {
				pd_pj.dismiss();
			}
			switch (msg.what) {

				case 0: // 评价成功
					try {
						PromptManager.showToast(getApplicationContext(), "评价成功");
						// Any exception while building the dialog is swallowed, leaving only the
						// success toast.
						ShowDialog();
					} catch (Exception e) {

					}

					break;
				case 1: // 失败
					PromptManager.showToast(getApplicationContext(), "评价失败，请重新评价");
					break;
				case 2: // 有错误信息
					PromptManager.showToast(getApplicationContext(), (String) msg.obj);
					break;
			}

		};
	};
	private void pingJia() {
		// A result of 0 from isNetworkAvailable is treated as no connection, so no progress dialog
		// opens and nothing is sent.
		if (CommonUtil.isNetworkAvailable(this)==0) {
			PromptManager.showToast(this, "当前无网络连接，请检查网络设置");
			return;
		}
		pd_pj = new ProgressDialog(this);
		pd_pj.setMessage("评价商品中..");
		pd_pj.setCanceledOnTouchOutside(false);
		pd_pj.show();
		// The network call runs off the main thread, and its results reach the UI through
		// handler_pj messages.
		new Thread() {

			public void run() {
				try {

					HashMap<String, Object> params = new HashMap<String, Object>();
					// action=c_submitcomm&oid=订单id&uid=用户id&gid=商品id&gsid=商品规格id&starnum=星级（1，2，3，4，5）&content=评论内容
					params.put("action", "c_submitcomm");
					// The order id is read from the static Params.Temp_PingJiaOid rather than from
					// the intent.
					params.put("oid", Params.Temp_PingJiaOid);
					params.put("uid", PreferencesUtils.getString(PublishedActivity.this, "uid"));
					params.put("gid", gid);
					params.put("gsid", gsid);
					params.put("starnum", pingjia3);
					params.put("content",
							et_content.getText().toString());

					String jsonStr = NetUtils.sendByClientPost(
							HttpIp.Ip_Base2, params);

					// An empty reply sends 1, msgcode "1" sends 0, and any other msgcode sends its
					// msg text as what 2; an exception, including a parse error or a null msgcode,
					// also sends 1.
					if (TextUtils.isEmpty(jsonStr)) {
						handler_pj.sendEmptyMessage(1);
					} else {
						Gson gson = new Gson();
						commontdata = gson.fromJson(jsonStr,
								PingJiaResultM.class);
						if (commontdata.getMsgcode().equals("1")) {
							handler_pj.sendEmptyMessage(0);
						} else {
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = commontdata.getMsg();
							handler_pj.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					handler_pj.sendEmptyMessage(1);
				}
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static Params.Temp_PingJiaContent when the screen is destroyed.
		Params.Temp_PingJiaContent="";
	}
}
