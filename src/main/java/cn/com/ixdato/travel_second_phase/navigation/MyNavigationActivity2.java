/*
 * Navigates to the boarding gate whose number arrives as the "num" extra, and handles location
 * sharing through dialogs and HTTP posts. initData searches every floor for a POI named after the
 * gate and builds four dialogs. It then calls initShare, which reads the "state", "resCode" and
 * "tel" extras to show either the answer to a request the user sent or a request from someone
 * else. The share popup lets the user pick a sharing level or type a friend's phone number, and
 * each choice is posted to the server. onNewIntent only replaces the stored intent and does
 * nothing else.
 */
package cn.com.ixdato.travel_second_phase.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.MapActivity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.BaseModel;
import cn.com.ixdato.travel_second_phase.ui.PopWinShare;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.NavigationService;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.webservice.gis.entity.POI;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class MyNavigationActivity2 extends MapActivity implements View.OnClickListener{
	AlertDialog mAlertDialog,etAlertDialog,refuseDialog,shareDialog;
	private int num;
	private ListView lv;
	private EditText et;
	ArrayList<POI> mPOIs,temPOIs;
	PopWinShare popWinShare;
	String tel;
	/**
	 * Index order matters: send_save_share(int) maps positions 0, 1 and 2 to PUBLICSHARE,
	 * FRIENDSHARE and NOSHARE, so these labels must keep the same order.
	 */
	private String[] arr={"共享给所有人","仅共享给好友","不共享"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_navigation2);
		initData();
		findViewById();
		initUI();
		setListener();
	}
	@Override
	protected void initData() {
		// Defaults to 0 when the extra is absent, which gives the search key "0号登机口".
		num=getIntent().getIntExtra("num", 0);
		serch_dengji();
		mAlertDialog=new AlertDialog.Builder(this).setTitle("位置共享").setSingleChoiceItems(arr, 0, null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// In single-choice mode at most one position is checked, so at most one request is
				// sent. Position 0 starts checked because of setSingleChoiceItems(arr, 0, ...).
				for (int i = 0; i < arr.length; i++) {
					if (lv.getCheckedItemPositions().get(i)) {
						send_save_share(i);
					}
				} 
				mAlertDialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mAlertDialog.dismiss();
			}
		}).create();
		// The positive button handler above reads lv. It is assigned here, after create() and
		// before any click can happen.
		lv=mAlertDialog.getListView();
		et=new EditText(this);
		etAlertDialog=new AlertDialog.Builder(this).setTitle("请输入好友手机号").setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ToastUtil.show(MyNavigationActivity2.this, et.getText().toString());
				send_save_friend(et.getText().toString());
				etAlertDialog.dismiss();
				// Clearing the field after sending means the next time the dialog opens it starts
				// empty.
				et.setText("");
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				etAlertDialog.dismiss();
				et.setText("");
			}
		}).create();
		
		// The placeholder message is always replaced by refuse() before the dialog is shown.
		refuseDialog=new AlertDialog.Builder(this).setTitle("提示").setMessage("简单消息框").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				refuseDialog.dismiss();
			}
		}).create();
		
		// Answers an incoming request from tel. Both buttons post with type 1 (FRIENDSHARE) and
		// flag "true" or "false", and only "true" attaches the user's own position.
		shareDialog=new AlertDialog.Builder(this).setTitle("提示").setPositiveButton("同意", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				send_save_share(1, tel, String.valueOf(true));
				shareDialog.dismiss();
			}
		}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shareDialog.dismiss();
				send_save_share(1, tel, String.valueOf(false));
			}
		}).create();
		
		
		initShare();
	}
	
	private void initShare(){
		Intent intent=this.getIntent();
		// With the -1 defaults, an intent without these extras matches no switch case, so no
		// dialog opens.
		int state=intent.getIntExtra("state", -1);
		int res=intent.getIntExtra("resCode", -1);
		tel=intent.getStringExtra("tel");
		MyLog.i("==="+state);
		switch(state){
		
		case 0:
			if(res == 0){ //成功
				refuse(tel, true);
				// The accepting peer's position comes in the extras. Navigation starts only when
				// both coordinates are non-zero and the floor is not 0. A missing floor defaults
				// to -1, so it passes the floor check.
				float y = intent.getFloatExtra("laty", 0f);
				float x = intent.getFloatExtra("lngx", 0f);
				int flood = intent.getIntExtra("flood", -1);
				if(x != 0f && y!= 0f && flood != 0){
					navigation_serch(flood,x, y);
				}
			}else{ //拒绝
				refuse(tel, false);
			}
			break;
		case 1:
			//分享
			share();
			break;
		}
	
	}
	//获取登机口
	private void serch_dengji(){
		mPOIs=new ArrayList<POI>();
		// For example, num 12 gives the key "12号登机口".
		String key=num+"号登机口";//拼接登机口名字
		// Queries each floor listed in NavigationService.instance.listFloor and collects every hit
		// into mPOIs. A null result from a floor counts as zero hits.
		for (int i = 0; i < NavigationService.instance.listFloor.size(); i++) {
			//搜索登机口
			temPOIs=Constants.gGisService.searchPOIByKey(key, NavigationService.instance.listFloor.get(i).getFloorID());
			for (int j = 0; j < (temPOIs==null?0:temPOIs.size()); j++) {
				mPOIs.add(temPOIs.get(j));
				MyLog.i("===",temPOIs.get(j).getName());
			}
		}
		// mPOIs is never null here. Only the first hit is used, and only when its name equals the
		// key exactly. A non-matching first hit ends the method silently, with no toast.
		if (mPOIs!=null&&mPOIs.size()>0) {
			int first=0;
			if (key.equals(mPOIs.get(first).getName())) {
				//拿到登机口坐标
				float x=mPOIs.get(first).getX();	
				float y=mPOIs.get(first).getY();
				int flood=mPOIs.get(0).getFloorID();
				if (baseLayer==null) {//自己不在室内
					set_navigation_serch(flood,x, y);
				}else{//自己在室内
					navigation_serch(flood,x, y);
				}
			}
		}else {
			ToastUtil.show(this, "未找到登机口");
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
	}
	
	@Override
	protected void findViewById() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		TextView tv = (TextView) findViewById(R.id.title_value);
		tv.setText("登机口导航");
	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.top_right_btn_layout:
			showPop(v);
			break;
		}
	}
	/**
	 * The popup is built once and reused. Losing focus dismisses it, and setFocusable is called
	 * before showing so it can gain focus.
	 */
	private void showPop(View v){
		if(popWinShare == null){
			OnClickLintener clickListener = new OnClickLintener();
			popWinShare = new PopWinShare(this,clickListener,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
	
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					 if (!hasFocus){  
					       popWinShare.dismiss();  
					 }  
				}
			});
		}
		popWinShare.setFocusable(true);
		
		// 显示窗口
		popWinShare.showAsDropDown(v, 0, 0); // 设置layout在PopupWindow中显示的位置
		popWinShare.update(); // 如果窗口存在，则更新

	}
	/**
	 * Dispatches popup items: "share" opens the sharing-level dialog, "copy" opens the
	 * phone-number dialog. The popup closes after any click.
	 */
	class OnClickLintener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_share:
				mAlertDialog.show();
				break;
			case R.id.layout_copy:
				etAlertDialog.show();
				break;
			}
			popWinShare.dismiss();
		}
	}
	
	/**
	 * 分享设置
	 * @param type
	 */
	private void send_save_share(int type){
		// An index outside 0–2 leaves the state as an empty string.
		String shareState="";
		switch(type){
		case 0:
			shareState = "PUBLICSHARE";
			break;
		case 1:
			shareState = "FRIENDSHARE";
			break;
		case 2:
			shareState = "NOSHARE";
			break;
		}
		RequestParams params = new RequestParams();
		params.put("appId", helper.getUuid());
		params.put("state", shareState);
		// The progress dialog opened here is closed in both callbacks.
		showDialog();
        MyhttpClient.post(MyNavigationActivity2.this, "/api/saveShare.shtml", params, new AsyncHttpResponseHandler() {
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    			super.onFailure(statusCode, headers, responseBody, error);
    			ToastUtil.show(MyNavigationActivity2.this,getResources().getString(R.string.network_error));
    			dismissDialog();
    		}
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    			super.onSuccess(statusCode, headers, responseBody);
    			dismissDialog();
    			try {
    				// The body is decoded as UTF-8. Malformed JSON is only logged, with no toast.
    				// On a parsed reply, the server's message is toasted in either branch.
    				String response=new String(responseBody,"UTF-8");
    				MyLog.i("分享设置返回",response);
    			Gson gson = new Gson(); 
    			BaseListModel<Object> result = gson.fromJson(response,new TypeToken<BaseListModel<Object>>() {}.getType());
    			if(result.isSuccess()){
    			    ToastUtil.show(MyNavigationActivity2.this,result.getfailMsg());
    			}else{
    				ToastUtil.show(MyNavigationActivity2.this,result.getfailMsg());
    			}
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}catch(JsonSyntaxException e){
    				MyLog.i("json解析错误",e.toString());
    			}
    			
    		}
    	});
	}
	
/**
 * 分享联系人	
 * @param tel
 */
	private  void send_save_friend(String tel){
		RequestParams params = new RequestParams();
		params.put("entityQuery.name", tel);
		params.put("entityQuery.appId", helper.getUuid());
		showDialog();
        MyhttpClient.post(MyNavigationActivity2.this, "/api/shareFriend.shtml", params, new AsyncHttpResponseHandler() {
    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    			super.onFailure(statusCode, headers, responseBody, error);
    			ToastUtil.show(MyNavigationActivity2.this,getResources().getString(R.string.network_error));	
    			dismissDialog();
    		}
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    			super.onSuccess(statusCode, headers, responseBody);
    			dismissDialog();
    			try {
    			String response=new String(responseBody,"UTF-8");
    				MyLog.i("朋友分享消息推送返回",response);
    			Gson gson = new Gson(); 
    			BaseModel<String> result = gson.fromJson(response,new TypeToken<BaseModel<String>>() {}.getType());
    			if(!result.isSuccess()){
    			    ToastUtil.show(MyNavigationActivity2.this, result.getfailMsg());
    			}	
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}catch(JsonSyntaxException e){
    				MyLog.i("json解析错误",e.toString());
    			}
    			
    		}
    	});
	}
	
	/**
	 * 推送分享消息
	 * @param type
	 * @param tel
	 * @param flag
	 */
     private void send_save_share(int type,String tel,String flag){
    	 String shareState="";
    	 switch(type){
 		case 0:
 			shareState = "PUBLICSHARE";
 			break;
 		case 1:
 			shareState = "FRIENDSHARE";
 			break;
 		case 2:
 			shareState = "NOSHARE";
 			break;
 		}
		RequestParams params = new RequestParams();
		params.put("state", shareState);
		params.put("tel ", tel);
		params.put("flag ", flag);
		// The user's coordinates and floor are sent only when agreeing. mFloor must be non-null at
		// that point, because getFloorID is called on it.
		if(flag.equals("true")){
			params.put("entity.lngx", String.valueOf(userX));
			params.put("entity.laty", String.valueOf(userY));
			params.put("entity.floorId", String.valueOf(mFloor.getFloorID()));	
		}
        MyhttpClient.post(MyNavigationActivity2.this, "/api/saveShare.shtml", params, new AsyncHttpResponseHandler() {
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    			super.onFailure(statusCode, headers, responseBody, error);
    			ToastUtil.show(MyNavigationActivity2.this,getResources().getString(R.string.network_error));
    		}
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    			super.onSuccess(statusCode, headers, responseBody);
    			try {
    				String response=new String(responseBody,"UTF-8");
    				MyLog.i("分享设置返回",response);
    			Gson gson = new Gson(); 
    			BaseListModel<Object> result = gson.fromJson(response,new TypeToken<BaseListModel<Object>>() {}.getType());
    			if(result.isSuccess()){
    			    ToastUtil.show(MyNavigationActivity2.this,result.getfailMsg());
    			}else{
    				ToastUtil.show(MyNavigationActivity2.this,result.getfailMsg());
    			}
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}catch(JsonSyntaxException e){
    				MyLog.i("json解析错误",e.toString());
    			}
    			
    		}
    	});
    }
     /**
      * 导航请求结果提示
      */
     private void refuse(String tel,boolean isAsess){
    	 if(isAsess){
    		 refuseDialog.setMessage("对方同意了您的导航请求");
    	 }else{
    		 refuseDialog.setMessage("对方拒绝了您的导航请求"); 
    	 }
    	refuseDialog.show(); 
     }
     
     private void share(){
    	 // tel is the field set by initShare from the "tel" extra.
    	 shareDialog.setMessage("是否同意"+tel+"的导航请求");
    	 shareDialog.show();
     }
}
