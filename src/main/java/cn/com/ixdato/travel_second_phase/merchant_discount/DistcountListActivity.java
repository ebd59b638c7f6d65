/*
 * Builds a header and a list view in code, fills the list from one POST request, and opens a
 * coupon's detail screen on tap. onCreate runs initData, findViewById, initUI and setListener in
 * that order, because initUI and setListener both use the list view that findViewById creates. The
 * response replaces listMerchantDiscount in place, and the adapter reads that shared list by
 * position.
 */
package cn.com.ixdato.travel_second_phase.merchant_discount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.MerchantDiscount;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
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

/**
 * All merchant coupons of the current city, as on the home page; a row opens
 * DistcountDetailActivity with the same extras.
 */
public class DistcountListActivity extends Base2Activity {

	/**
	 * Shared by the adapter, the row click handler and the response handler. It is only changed in
	 * place (clear, then addAll), so the adapter's reference stays valid.
	 */
	private ArrayList<MerchantDiscount> listMerchantDiscount = new ArrayList<MerchantDiscount>();
	private ListView lv_discount;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void findViewById() {
		LinearLayout root = headerRoot();
		lv_discount = new ListView(this);
		lv_discount.setId(R.id.lv_discount);
		root.addView(lv_discount);
		setContentView(root);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("商家优惠");
		adapter = new BaseAdapter() {
			public int getCount() {
				return listMerchantDiscount.size();
			}

			public Object getItem(int position) {
				return listMerchantDiscount.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A row is inflated only when the list offers none to recycle. Every field is
				// rewritten below, so no value from a recycled row stays visible.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_merchant_discount2, null);
				}
				MerchantDiscount m = listMerchantDiscount.get(position);
				ImageLoadUtil.load_img_big(m.getLogo(), (ImageView) convertView.findViewById(R.id.iv_logo));
				((TextView) convertView.findViewById(R.id.tv_date)).setText("有效期至：" + m.createTime);
				((TextView) convertView.findViewById(R.id.tv_place)).setText(m.merchantName);
				((TextView) convertView.findViewById(R.id.tv_tip)).setText(m.title);
				((TextView) convertView.findViewById(R.id.tv_price)).setText(m.price + "元");
				return convertView;
			}
		};
		lv_discount.setAdapter(adapter);
		// The request starts only after the adapter is set, so adapter is never null when the
		// response calls notifyDataSetChanged.
		send_discount();
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		lv_discount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the shared list directly because this list view has no
				// header rows, so position 0 is the first coupon.
				MerchantDiscount m = listMerchantDiscount.get(position);
				Intent intent = new Intent(DistcountListActivity.this, DistcountDetailActivity.class);
				intent.putExtra("detail", m.description);
				intent.putExtra("get_status", m.grantMethod);
				intent.putExtra("title", m.title);
				intent.putExtra("date", m.createTime);
				intent.putExtra("img", m.getImg());
				// The coupons_id extra carries the coupon's name field.
				intent.putExtra("coupons_id", m.name);
				intent.putExtra("code", m.code);
				intent.putExtra("interlinkage", m.interlinkage);
				intent.putExtra("logo", m.getLogo());
				intent.putExtra("name", m.merchantName);
				startActivity(intent);
			}
		});
	}

	private void send_discount() {
		showDialog();
		RequestParams params = new RequestParams();
		// Only coupons of the helper's current city are requested, and entityQuery.status is sent
		// as the string "0".
		params.put("cityId", String.valueOf(helper.getCityId()));
		params.put("entityQuery.status", "0");
		MyhttpClient.post(this, "/merchant/second/usecoupons/loadCoupons.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						// The dialog is dismissed on both outcomes, and before any parsing, so a
						// parse error cannot leave it showing.
						dismissDialog();
						ToastUtil.show(DistcountListActivity.this,
								getResources().getString(R.string.network_error));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("商家优惠列表返回", response);
							BaseListModel<MerchantDiscount> result = new Gson().fromJson(response,
									new TypeToken<BaseListModel<MerchantDiscount>>() {
									}.getType());
							// Clearing before adding means a response whose data is null empties
							// the list rather than keeping the old coupons. For example, a null
							// data gives zero rows.
							listMerchantDiscount.clear();
							if (result.getData() != null) {
								listMerchantDiscount.addAll(result.getData());
							}
							adapter.notifyDataSetChanged();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}
				});
	}
}
