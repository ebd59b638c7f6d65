/*
 * Lists the prizes the member has won. Creation wires the list view to an inner adapter and then
 * posts to the member-raffle list endpoint. The response handler replaces listPrizeitem and
 * notifies the adapter, which reads that shared field directly for its count and rows. Each row
 * shows the prize's raffle name and its createTime.
 */
package cn.com.ixdato.travel_second_phase.questionnaires;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel2;
import cn.com.ixdato.travel_second_phase.model.Prizeitem;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class MyLuckDrawActivity extends Base2Activity {
	private ListView lv_discount;
	private PrizetAdapter adapter;
	/**
	 * Shared by the response handler and the adapter. It is null before the first successful load,
	 * and a null value makes the list empty.
	 */
	private ArrayList<Prizeitem> listPrizeitem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck_list);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void findViewById() {
		lv_discount = (ListView) findViewById(R.id.lv_discount);

	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("答题获奖");
		// The adapter is attached before the request starts, so notifyDataSetChanged in the
		// response has a list to refresh.
		adapter = new PrizetAdapter(this);
		lv_discount.setAdapter(adapter);
		send_discount();

	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		lv_discount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Posts with no parameters and, on success, swaps in the returned rows.
	 */
	private void send_discount() {
		RequestParams params = new RequestParams();
		showDialog();
		MyhttpClient.post(this, "/h5/membertoraffle/listjson.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						ToastUtil.show(MyLuckDrawActivity.this, getResources()
								.getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("获得奖品列表返回", response);
							BaseListModel2<Prizeitem> result = new Gson().fromJson(
									response,
									new TypeToken<BaseListModel2<Prizeitem>>() {
									}.getType());
							// The whole list is replaced, not appended. A null parse result gives
							// a null list, which getCount turns into 0 rows.
							listPrizeitem = result == null ? null : result.rows;
							// The adapter holds no copy of the data, so replacing the field and
							// then notifying is enough to redraw.
							adapter.notifyDataSetChanged();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}
				});
	}

	public class PrizetAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PrizetAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Null-safe count: for example, before the load finishes this returns 0 and getView is
			// not asked for rows.
			return listPrizeitem == null ? 0 : listPrizeitem.size();
		}

		@Override
		public Object getItem(int position) {
			
			return listPrizeitem.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder caches the two text views on a recycled row, so findViewById runs only when a
			// row is first inflated.
			final Holder mHolder;
			if (convertView == null) {
				mHolder = new Holder();
				// Inflated with no parent, so the row is not attached here; the list attaches the
				// returned view.
				convertView = mInflater.inflate(R.layout.item_prize,
						null);
				
				mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				mHolder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			Prizeitem mPrizeitem=listPrizeitem.get(position);
			// Each row needs a non-null raffle on its Prizeitem to read the name.
			mHolder.tv_name.setText("名    称："+mPrizeitem.raffle.name);
			// The date line is filled from createTime.
			mHolder.tv_date.setText("有效期："+mPrizeitem.createTime);
			return convertView;
		}

		public class Holder {
			public TextView tv_name,tv_date;
		}
	}

}
