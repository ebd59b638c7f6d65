/*
 * Collects a lost-item report from text fields and a date picker and posts it to the server,
 * closing the screen when the server reports success. findViewById seeds the picker with the
 * current date and builds the DatePickerDialog, whose callback writes the chosen date into
 * tv_lost_date. Pressing the register button copies every field into the lost_* strings, refuses
 * to send if any is empty, and otherwise calls send_rigist_lost. A second button opens
 * LostListActivity.
 */
package cn.com.ixdato.travel_second_phase.lost_found;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseModel2;
import cn.com.ixdato.travel_second_phase.model.Prize;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;

public class RigistLostActivity extends Base2Activity implements
		OnClickListener {

	/**
	 * Snapshot of the form. The onClick handler refreshes it from the views on each register
	 * press, and send_rigist_lost reads it.
	 */
	private String lost_name;
	private String lost_time;
	private String lost_color;
	private String lost_stuff;
	private String lost_user;
	private String lost_address;
	private String lost_include;
	DatePickerDialog datePickerDialog;
	private TextView tv_lost_date;
	/**
	 * The date the picker works with. It starts at the current date and follows each date the user
	 * sets; mMonth is zero-based, as Calendar returns it.
	 */
	int mYear;
	int mMonth;
	int mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_lost);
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
		tv_lost_date = (TextView) findViewById(R.id.tv_date);
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH); // 0-11
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Built here, not in initData, because the callback writes to tv_lost_date, which is
		// assigned just above.
		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						// The month is shown one-based: a monthOfYear of 2 is written as 3, and no
						// part is zero-padded.
						tv_lost_date.setText(mYear + "-" + (mMonth + 1) + "-"
								+ mDay);
					}
				}, mYear, mMonth, mDay);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("失物登记");
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);
		findViewById(R.id.btn_regist).setOnClickListener(this);
		findViewById(R.id.btn_regist_list).setOnClickListener(this);
		findViewById(R.id.ll_date).setOnClickListener(this);
	}

	private void send_rigist_lost() {
		RequestParams params = new RequestParams();
		params.add("entity.name", lost_name);
		// The creation time sent is the picker's text from tv_lost_date, in the unpadded
		// year-month-day form.
		params.add("entity.createTime", lost_time);
		params.add("entity.color", lost_color);
		params.add("entity.stuff", lost_stuff);
		params.add("entity.type", "1");
		params.add("entity.createCustomer", lost_user);
		params.add("entity.address", lost_address);
		params.add("entity.description", lost_include);

		showDialog();
		// On failure only a network-error toast appears, and the form stays filled so the user can
		// send again.
		MyhttpClient.post(this, "/h5/claimorlost/saveClaim.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						ToastUtil.show(RigistLostActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						dismissDialog();
						try {
							String result = new String(arg2, "UTF-8");
							MyLog.i("登记记录返回", result);
							Gson g = new Gson();
							@SuppressWarnings("unchecked")
							BaseModel2<Prize> base = g
									.fromJson(
											result,
											new TypeToken<BaseModel2<Prize>>() {
											}.getType());
							// On success the server's message is shown (a duration of 0 is
							// LENGTH_SHORT) and the screen closes; otherwise the message is shown
							// and the form stays open.
							if (base.isSuccess()) {
								Toast.makeText(RigistLostActivity.this,
										base.getfailMsg(), 0).show();
								finish();
							} else {
								ToastUtil.show(RigistLostActivity.this,
										base.getfailMsg());
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException err) {
							MyLog.i("json解析错误", err.toString());
						}
					}

				});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.ll_date:
			datePickerDialog.show();
			break;
		case R.id.btn_regist:
			lost_name = ((EditText) findViewById(R.id.lost_name)).getText()
					.toString();
			lost_color = ((EditText) findViewById(R.id.lost_color)).getText()
					.toString();
			lost_address = ((EditText) findViewById(R.id.lost_address))
					.getText().toString();
			lost_stuff = ((EditText) findViewById(R.id.lost_stuff)).getText()
					.toString();
			lost_user = ((EditText) findViewById(R.id.lost_user)).getText()
					.toString();
			lost_include = ((EditText) findViewById(R.id.lost_include))
					.getText().toString();
			// The date is read from the TextView the picker fills, not from mYear, mMonth and
			// mDay.
			lost_time = tv_lost_date.getText().toString();
			// All seven values are required. A field holding only spaces is not equal to "" and so
			// passes this check.
			if (lost_name.equals("") || lost_color.equals("")
					|| lost_address.equals("") || lost_stuff.equals("")
					|| lost_user.equals("") || lost_include.equals("")
					|| lost_time.equals("")) {
				Toast.makeText(RigistLostActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
			} else {
				send_rigist_lost();
			}
			break;
		case R.id.btn_regist_list:
			// Opens the list screen with no search extras, so LostListActivity reads null for each
			// of its criteria.
			startActivity(new Intent(RigistLostActivity.this,
					LostListActivity.class));
			break;
		}
	}
}
