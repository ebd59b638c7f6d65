/*
 * Shows free and total space counts for one parking lot chosen from a spinner. The spinner is
 * filled from ParkMainActivity.instance.listParking, so onCreate finishes at once when that
 * activity is gone, and the screen relies on the list having been loaded before it was opened.
 * Selecting a lot zeroes the counters and posts its parkId to the free-space endpoint; the reply
 * fills the name, counts, ratio text and a percentage progress bar. The position field ties each
 * request to a selection, so a late reply for a lot no longer selected is dropped.
 */
package cn.com.ixdato.travel_second_phase.park_service;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.TravelApplicationHelper;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.ResidueSpace;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.PreferencesUtils;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

public class ResidualActivity extends Base2Activity implements View.OnClickListener {
	protected final TravelApplicationHelper helper = TravelApplicationHelper
			.getInstance();
	private ArrayList<ResidueSpace> mList;
	TextView park_name, total_num, space_num, tv_pv;;
	ProgressBar pb_park;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI dereferences the static instance, so without this early return the screen would
		// crash when ParkMainActivity has been destroyed.
		if (ParkMainActivity.instance == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_residual_park);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
	}

	private Spinner spinner_coupons;

	@Override
	protected void findViewById() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);
		spinner_coupons = (Spinner) findViewById(R.id.spinner_coupons);
		park_name = (TextView) findViewById(R.id.park_name);
		total_num = (TextView) findViewById(R.id.total_num);
		space_num = (TextView) findViewById(R.id.space_num);
		tv_pv = (TextView) findViewById(R.id.tv_pv);
		pb_park = (ProgressBar) findViewById(R.id.pb_park);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText(getResources()
				.getString(R.string.residual_park));
		// Spinner entries follow listParking order, so a spinner index is also an index into that
		// list for the parkId lookup in the listener.
		String[] mItems = new String[ParkMainActivity.instance.listParking
				.size()];
		for (int j = 0; j < mItems.length; j++) {
			mItems[j] = ParkMainActivity.instance.listParking.get(j)
					.parkName;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_spiner_text_item, mItems);
		spinner_coupons.setAdapter(adapter);
		// Index saved by ParkMainActivity.send_query; it is clamped because the list may have
		// shrunk since, so a saved 4 with three lots becomes 0.
		position = PreferencesUtils.getIntFromSPMap(this,
				"park_id_num");
		if (position >= ParkMainActivity.instance.listParking.size()) {
			position = 0;
		}
		spinner_coupons.setSelection(position);
		spinner_coupons
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Updates the shared position before the request so send_free_space_num
						// captures the new index.
						ResidualActivity.this.position = position;
						send_free_space_num(ParkMainActivity.instance.listParking
								.get(position).parkId);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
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

		default:
			break;
		}
	}

	private int position = 0;

	private void send_free_space_num(String parkId) {
		showDialog();
		// Snapshot of the selection this request belongs to; the success handler compares it with
		// position to detect a newer selection.
		final int requestPosition = position;
		RequestParams params = new RequestParams();
		params.put("entityQuery.parkId", parkId);
		// Counters are zeroed before posting, so a failed or empty reply leaves the screen showing
		// 0 rather than the previous lot's numbers.
		total_num.setText(String.valueOf("0"));
		space_num.setText(String.valueOf("0"));
		tv_pv.setText("0/0");
		pb_park.setProgress(0);
		MyhttpClient.post(this, "/api/getFreeSpaceNum.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int failStatus, Header[] header,
							byte[] responseBody, Throwable error) {
						super.onFailure(failStatus, header, responseBody, error);
						ToastUtil.show(ResidualActivity.this, getResources()
								.getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int successStatus, Header[] header,
							byte[] responseBody) {
						super.onSuccess(successStatus, header, responseBody);
						dismissDialog();
						// A reply arriving after the user picked another lot is discarded: select
						// lot 0, then lot 2 before the first reply returns, and requestPosition 0
						// no longer matches position 2. The dialog is dismissed above this check,
						// so a dropped reply still closes it.
						if (requestPosition != position) {
							return;
						}
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("空余停车位返回", response);
							Gson g = new Gson();
							Type type = new TypeToken<BaseListModel<ResidueSpace>>() {
							}.getType();
							BaseListModel<ResidueSpace> result = g.fromJson(
									response, type);
							// Reapplies the remembered selection when the current response arrives.
							spinner_coupons.setSelection(position);
							if (result.isSuccess()) {
								// space数量
								mList = result.getData();
								if (mList == null || mList.isEmpty()) {
									return;
								}
								// Only the first entry of the list is shown; an empty or null list
								// returns early and keeps the zeroed counters.
								ResidueSpace mResidueSpace = mList.get(0);
								park_name.setText(mResidueSpace.parkName);
								total_num.setText(String
										.valueOf(mResidueSpace.totalNum));
								space_num.setText(String
										.valueOf(mResidueSpace
												.freeSpaceNum));
								tv_pv.setText(mResidueSpace.freeSpaceNum
										+ "/" + mResidueSpace.totalNum);
								// Integer percentage, truncated: 37 free of 120 gives 3700 / 120 =
								// 30, and a total of 0 yields 0 instead of dividing by zero.
								pb_park.setProgress(mResidueSpace.totalNum == 0 ? 0
										: mResidueSpace
										.freeSpaceNum
										* 100
										/ mResidueSpace.totalNum);
							} else {
								Toast.makeText(ResidualActivity.this,
										result.getfailMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}
				});
	}

	/**
	 * List adapter rendering each ResidueSpace in mList with the same fields as the single-lot
	 * view; it inflates a fresh row on every call and returns 0 for every item id.
	 */
	public class ResidualAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ResidualAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null mList, before any successful reply, counts as an empty list.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.item_residual_space, null);
			TextView park_name = (TextView) view.findViewById(R.id.park_name);
			TextView total_num = (TextView) view.findViewById(R.id.total_num);
			TextView space_num = (TextView) view.findViewById(R.id.space_num);
			TextView tv_pv = (TextView) view.findViewById(R.id.tv_pv);
			ProgressBar pb_park = (ProgressBar) view
					.findViewById(R.id.pb_park);
			ResidueSpace mResidueSpace = mList.get(position);
			park_name.setText(mResidueSpace.parkName);
			total_num.setText(String.valueOf(mResidueSpace.totalNum));
			space_num.setText(String.valueOf(mResidueSpace.freeSpaceNum));
			tv_pv.setText(mResidueSpace.freeSpaceNum + "/"
					+ mResidueSpace.totalNum);
			pb_park.setProgress(mResidueSpace.freeSpaceNum * 100
					/ mResidueSpace.totalNum);

			return view;
		}
	}

}
