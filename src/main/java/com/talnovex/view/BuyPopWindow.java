/*
 * Walks the user through a three-level address choice (province, then city, then area) in a
 * full-screen popup list. SortFlag holds the current level; GetData reads it on a background
 * thread to build the POST request, and handler_pop passes a successful result to ShowAddress,
 * which gives each entry a letter taken from its name's pinyin, sorts the entries and binds them
 * to the list. Tapping a row stores its name and id in the shared AddressinfoM, raises SortFlag
 * and fetches the next level. A tap on an area row hands the filled object to the item listener.
 * popupWindow is created only when the network check in the constructor passes, so showAsDropDown
 * and dissmiss rely on that check.
 */
package com.talnovex.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.yiteli.R;
import com.selnolin.yiteli.domin.AddressM;
import com.selnolin.yiteli.domin.AddressinfoM;
import com.selnolin.yiteli.share.HttpIp;
import com.selnolin.yiteli.util.CommonUtil;
import com.selnolin.yiteli.util.NetUtils;
import com.selnolin.yiteli.util.PinyinComparator;
import com.selnolin.yiteli.util.PromptManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@SuppressLint("CommitPrefEdits")
public class BuyPopWindow implements PopupWindow.OnDismissListener, View.OnClickListener {
	private Context context;
	private PopupWindow popupWindow;
	private ListView AddressListview;
	private ProgressDialog pd_pop;
	/**
	 * Called by onClick when the cancel view is tapped, so it has to be set before the popup can
	 * be cancelled.
	 */
	private OnClickListener canclelistener;
	/**
	 * Gets the completed AddressinfoM on a level-2 tap, so it has to be set before the user
	 * reaches the area list.
	 */
	private OnItem2ClickListener listener;  //该条目的点击事件
	private AddressM addressData;
	/**
	 * Entries shown at the current level, replaced on each successful load. onItemClick indexes it
	 * by row position; that works because the adapter is built from this same list after sorting.
	 */
	private ArrayList<AddressM.AddressInfo> infoList;
	/**
	 * One instance for the whole walk, so each level's setters fill in their own fields and keep
	 * the ones set earlier.
	 */
	private AddressinfoM address;
	private PinyinComparator pinyinComparator;
	/**
	 * ListView排序类型标识
	 * 0 表示获取省，1 表示获取市，2 表示获取区
	 */
	private int SortFlag=0;
	
	/**
	 * 选择的城市id
	 */
	private String selectCityid="";
	/**
	 * Province id, sent as "id" when cities are requested at level 1.
	 */
	private String selectprovince="";
	private String selectCountryid="";
	
	public BuyPopWindow(Context context) {
		this.context = context;
		address =new AddressinfoM();
		pinyinComparator =new PinyinComparator();
		View view = LayoutInflater.from(context).inflate(R.layout.pop_listview_address, null);
		TextView cancle_pop = (TextView) view.findViewById(R.id.cancle_pop);
		AddressListview = (ListView) view.findViewById(R.id.pop_listview1);
		AddressListview.setVisibility(View.VISIBLE);
		cancle_pop.setOnClickListener(this);
		
		AddressListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				switch (SortFlag) {
				case 0://选择省，获取市
					address.setProvince(infoList.get(arg2).getName());
					address.setProvinceId(infoList.get(arg2).getId());
					selectprovince=infoList.get(arg2).getId();
					// SortFlag has to change before GetData runs, because the worker thread reads
					// it to choose the action and id.
					SortFlag=1;
					GetData();
					break;
				case 1://选择市，获取区
					address.setCity(infoList.get(arg2).getName());
					address.setCityId(infoList.get(arg2).getId());
					selectCityid= infoList.get(arg2).getId();
					SortFlag=2;
					GetData();
					break; 
				case 2://选择区，完成选择
						address.setCountry(infoList.get(arg2).getName());
						address.setCountryId(infoList.get(arg2).getId());
						// Level 2 is the last level: nothing more is fetched and the popup stays
						// open for the listener to handle.
						listener.onClickOKPop(address);
					break;
				default:
					break;
				}
				
			
			}
		});
		
		
		if (CommonUtil.isNetworkAvailable(context) == 0) {//无网络情况给出提示
			PromptManager.showToast(context, "当前无网络连接，请检查网络设置");
		}else{			
			GetData();
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setAnimationStyle(R.style.popWindow_left_anim_style);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));  //控制返回键需要
			popupWindow.setOnDismissListener(this);

			// Each call replaces the mode, so only the adjust-resize mode set next takes effect.
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); //调整pop大小以适应弹出软键盘
		
		}
	}
	
	  /**
     * 获得拼音第一个
     */
	public static String getFirstSpell(String chinese) {  
	        // Characters at code 128 or below are copied unchanged. Any other character becomes
	        // the lowercase first letter of its first pinyin reading, and is dropped if it has
	        // none (temp is null). For example, "a" plus a character read "guo" gives "ag".
	        StringBuffer pybf = new StringBuffer();  
	        char[] arr = chinese.toCharArray();  
	      HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();  
	        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);  
	        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
	        for (char curchar : arr) {  
	            if (curchar > 128) {  
	                try {  
	                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar, defaultFormat);  
	                    if (temp != null) {  
	                        pybf.append(temp[0].charAt(0));  
	                    }  
	                } catch (BadHanyuPinyinOutputFormatCombination e) {  
	                    e.printStackTrace();  
	                }  
	            } else {  
	                pybf.append(curchar);  
	            }  
	        }  
	        // Removes every non-word character, so punctuation copied from the ASCII branch does
	        // not reach the sort letter.
	        return pybf.toString().replaceAll("\\W", "").trim();  
	    }  
	

	/**
	 * 显示地址
	 */
	private void ShowAddress(){
		

		/**
		 * 设置获得的地址的字母
		 */
		infoList = addressData.getData();
		for(int i=0;i<infoList.size();i++){
			// Only the first character of the name is converted. A name starting with a character
			// read "bei" therefore gets the sort letter "B".
			String chinese =infoList.get(i).getName().substring(0,1);	            
			String zhimu = getFirstSpell(chinese).toUpperCase();
			infoList.get(i).setSortLetters(zhimu);
		}

		// The list is sorted before it is adapted, so row positions in onItemClick match the
		// sorted order.
		Collections.sort(infoList, pinyinComparator);
		
		SortAdapter adapter = new SortAdapter(context, infoList);
		AddressListview.setAdapter(adapter);
	}
	
	public void setOnClickListener(OnClickListener listener) {
		this.canclelistener = listener;
	}
	
	/**
	 * item的点击事件
	 */
	public void setOnItem2ClickListener(OnItem2ClickListener listener) {
		this.listener=listener;
	}
	
	/**
	 * 异步获取地址
	 */
private void GetData(){
	// A new dialog is made for each request. The handler dismisses whichever one pd_pop refers to
	// at that moment.
	pd_pop = new ProgressDialog(context);
	pd_pop.setMessage("获取数据中...");
	pd_pop.show();
	new Thread() {

			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<>();
					switch (SortFlag) {	
					case 0:
						params.put("action", "c_getpro");
					break;
					case 1:
						params.put("action", "c_getcity");
						params.put("id", selectprovince);
					break;
					case 2:
						params.put("action", "c_getarea");
						params.put("id", selectCityid);
					break;
					default:
						break;
					}				
					String jsonStr = NetUtils.sendByClientPost(HttpIp.Ip_Base2, params);

					// A null or empty body counts as a failure and is sent as what 1.
					if (TextUtils.isEmpty(jsonStr)) { // 服务器返回结果为空
						handler_pop.sendEmptyMessage(1);
					} else { // 服务器获得正确结果，开始解析
						Gson gson = new Gson();
						addressData =gson.fromJson(jsonStr, AddressM.class);
						// A msgcode of "1" means success. Any other code sends the server's msg as
						// the message text.
						if (addressData.getMsgcode().equals("1")) {
							handler_pop.sendEmptyMessage(0);
						} else { // 请求成功，返回失败
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = addressData.getMsg();
							handler_pop.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					// Network errors and JSON parse errors end here with no text, so the handler
					// shows its default failure toast.
					handler_pop.sendEmptyMessage(2);
				}
			};
		}.start();	
	}

	/**
	 * This Handler is bound to the looper of the thread that builds BuyPopWindow, so results are
	 * applied on that thread. Every message dismisses the progress dialog, and only what 0
	 * refreshes the list. A failure says so and steps SortFlag back to the level still listed,
	 * so the row can be tapped again.
	 */
	Handler handler_pop = new Handler() {

		public void handleMessage(Message msg) {

			if (pd_pop.isShowing()) {
				pd_pop.dismiss();
			}
			switch (msg.what) {
			case 0:
				ShowAddress();
				break;
			default:
				// Example: a failed area fetch moves SortFlag from 2 back to 1, matching the city
				// list still on screen. At level 0 the flag stays at 0.
				if (SortFlag > 0) SortFlag--;
				PromptManager.showToast(context, msg.obj != null ? msg.obj.toString() : "服务器获取数据失败");
				break;
			}
		};
	};
	

	/**
	 * Registered as the popup's dismiss listener; it does nothing.
	 */
	@Override
	public void onDismiss() {

	}

	/**
	 * 设置Pop显示位置
	 */
	public void showAsDropDown(View parent) {
	// The popup is placed against the right edge of parent's window instead of being anchored
	// below parent. Focus and outside-touch are set after showing, so update() is called to apply
	// them.
	popupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dissmiss() {
		popupWindow.dismiss();
	}

	public interface OnClickListener {
		public void onClickCanclePop();

	}

	public interface OnItem2ClickListener {
		public void onClickOKPop(AddressinfoM address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only forwards the event to the listener; the popup is not dismissed here.
		case R.id.cancle_pop:
			canclelistener.onClickCanclePop();
			break;

		default:
			break;
		}
	}

}
