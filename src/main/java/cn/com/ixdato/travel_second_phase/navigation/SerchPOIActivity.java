/*
 * Lets the user type a keyword, searches points of interest floor by floor on a background thread,
 * and shows the matches in a list. Tapping a match returns its x, y and floor ID to the caller as
 * an OK result and closes the screen. onCreate runs initData, findViewById, initUI and setListener
 * in that order, so the handler exists before any search can post to it. A keyword containing 停车
 * is handled differently: the exit nearest by AirPortActivity.instatnce.getLong across all floors
 * comes back as a single new entry. Results reach the list only through message 1.
 */
package cn.com.ixdato.travel_second_phase.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.utils.NavigationService;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.webservice.gis.entity.Floor;
import com.prirarix.webservice.gis.entity.POI;

import java.util.ArrayList;

public class SerchPOIActivity extends Base2Activity implements View.OnClickListener{
	
	private Button btn_serch;
	private EditText et_serch;
	private ListView lv_POI;
	/**
	 * Backing list for POIAdapter and the item-click handler; list positions index straight into
	 * it, so it must be the list that was last bound.
	 */
	ArrayList<POI> mPOIs;
	/**
	 * Search keyword, taken from the text box when the search button is pressed and read by
	 * serch_POI and its worker thread.
	 */
	String number;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_serch_poi);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		mPOIs = new ArrayList<POI>();
		// Created on the UI thread. The search thread fills its own list and sends it with message 1,
		// so mPOIs is only replaced and bound here on the UI thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 1:
					mPOIs = (ArrayList<POI>) msg.obj;
					lv_POI.setAdapter(new POIAdapter(SerchPOIActivity.this));
					// An empty result is still bound first, which clears earlier rows, and then
					// the toast is shown.
					if(mPOIs.size()==0){
						ToastUtil.show(SerchPOIActivity.this, "没有搜索到相关位置");
					}
					// Closes the progress dialog opened by serch_POI once results are on screen.
					dismissDialog();
					break;

				}
			}
		};
	}

	@Override
	protected void findViewById() {
		btn_serch = (Button) findViewById(R.id.btn_serch);
		et_serch = (EditText) findViewById(R.id.et_serch);
		lv_POI = (ListView) findViewById(R.id.lv_POI);
		findViewById(R.id.top_left_btn).setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		((TextView)findViewById(R.id.title_value)).setText("导航搜索");
	}

	@Override
	protected void setListener() {
		btn_serch.setOnClickListener(this);
		lv_POI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int pos,
					long arg3) {
				Intent intentRe = new Intent();
				// pos maps directly to mPOIs because the adapter shows mPOIs in order, one row per
				// entry.
				intentRe.putExtra("x", mPOIs.get(pos).getX());
				intentRe.putExtra("y", mPOIs.get(pos).getY());
				intentRe.putExtra("floorId", mPOIs.get(pos).getFloorID());
				SerchPOIActivity.this.setResult(RESULT_OK, intentRe);
				SerchPOIActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.btn_serch:
			number = et_serch.getText().toString();
			serch_POI();
			break;
		}
	}
	private void serch_POI(){
		// Only the exact empty string is rejected; a keyword made of spaces still goes on to the
		// search.
		if(("").equals(number)){
			ToastUtil.show(SerchPOIActivity.this, "搜索关键字不能为空");
			return;
		}
		showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<POI> found = new ArrayList<POI>();
				// Local, so a search started meanwhile cannot change this one's state.
				ArrayList<POI> temPOIs;
				POI minN = null;
				// Only exits nearer than 10000 replace minN, over all floors.
				double minL=10000;
				// Any keyword containing 停车 anywhere, for example 停车场, takes this branch and
				// searches every floor for 出口 instead of the typed text.
				if(number.indexOf("停车")>=0){
					// 停车场：取距当前位置最近的出口
					for (int j = 0; j < NavigationService.instance.listFloor
							.size(); j++) {
						temPOIs = Constants.gGisService
								.searchPOIByKey("出口",  
										NavigationService.instance.listFloor
												.get(j).getFloorID());
						for(int i=0;i<(temPOIs==null?0:temPOIs.size());i++){
							POI mPOI=temPOIs.get(i);
							double l=AirPortActivity.instatnce.getLong(mPOI.getFloorID(), 
									mPOI.getX(), 
									mPOI.getY());
							if(minL > l){
								minL=l;
								minN=mPOI;
							}
						}
					}
					// If no exit was found within 10000, found stays empty and the UI thread shows
					// the no-result toast.
					if(minN!=null){
					POI goPOI = new POI();
					goPOI.setName("停车场");
					goPOI.setFloorID(minN.getFloorID());
					goPOI.setFloorName(minN.getFloorName());
					goPOI.setX(minN.getX());
					goPOI.setY(minN.getY());
					found.add(goPOI);
					}
				}else{
					// NAType 2 skips floors of building 4710, NAType 1 keeps only those floors,
					// and any other type searches every floor.
					for (int j = 0; j < NavigationService.instance.listFloor
							.size(); j++) {
						// 按导航类型跳过不相关楼栋的楼层
						if (NavigationService.instance.listFloor.get(j).getBuildingID() == 4710
								&& NavigationService.instance.getNAType() == 2)
							continue;
						if (NavigationService.instance.listFloor.get(j).getBuildingID() != 4710
								&& NavigationService.instance.getNAType() == 1)
							continue;
						temPOIs = Constants.gGisService
								.searchPOIByKey(number,  
										NavigationService.instance.listFloor
												.get(j).getFloorID());
						for(int i=0;i<(temPOIs==null?0:temPOIs.size());i++){
							// Tags each match with j, the index in listFloor of the floor it came
							// from, before adding it.
							temPOIs.get(i).setSvgW(j);
							found.add(temPOIs.get(i));
						}
					}
				}
				// Passes found to the UI thread as message 1, which replaces mPOIs there.
				mHandler.obtainMessage(1, found).sendToTarget();
			}
		}).start();
		
	}
	/**
	 * Reads the activity's mPOIs on every call instead of keeping its own copy, so it shows
	 * whichever list message 1 last installed.
	 */
	public class POIAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public POIAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mPOIs==null?0:mPOIs.size();
		}
		@Override
		public Object getItem(int arg0) {
			return mPOIs.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {
			// Inflates a fresh row for each position; convertView is not reused.
			View view = mInflater.inflate(R.layout.item_poi, null);
			((TextView)view.findViewById(R.id.tv_name)).setText("名称："+mPOIs.get(pos).getName());
			Floor mFlood=NavigationService.instance.getFlood(mPOIs.get(pos).getFloorID());
			String bulid="";
			// Building 4710 is labelled T4 and every other building T3, and the floor type is
			// appended after the label.
			if(mFlood.getBuildingID()==4710){
				bulid="T4";
			}else{
				bulid="T3";
			}
			((TextView)view.findViewById(R.id.tv_floor)).setText("楼层："+bulid+mFlood.getFloorType());
			((TextView)view.findViewById(R.id.tv_address)).setText("地址："+mPOIs.get(pos).getAddress());
			return view;
		}
	}
}
