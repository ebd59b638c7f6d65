/*
 * Manages the current member's lost-item alert keywords. It loads the list from the server, adds a
 * keyword typed into et_key, and deletes a keyword picked by long-pressing its row and confirming
 * in a dialog. initUI fetches the list with send_get, whose response replaces listLost and
 * installs a new LostAdapter over it. A long press stores the row index in position and shows the
 * confirmation dialog. Confirming calls send_del, which sends that row's txt_bh and, on success,
 * removes the same index locally. send_add posts the keyword and shows the server's message, but
 * the displayed list is not changed.
 */
package cn.com.ixdato.travel_second_phase.lost_found;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel2;
import cn.com.ixdato.travel_second_phase.model.BaseModel2;
import cn.com.ixdato.travel_second_phase.model.Lost;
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

public class LostNoticActivity extends Base2Activity implements OnClickListener{

	private ListView lv_lost_list;
	/**
	 * Confirmation dialog built once in initData and reused for every long press; its positive
	 * button triggers the delete for the row stored in position.
	 */
	AlertDialog boardGateDialog;
	private EditText et_key;
	private Button btn_add;
	LostAdapter adapter;
	ArrayList<Lost> listLost;
	/**
	 * Index of the long-pressed row. send_del sends that row's number, and its success callback
	 * reads the index to remove that entry from listLost.
	 */
	int position = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notic);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		boardGateDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否确定删除这条关键词")
				.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// send_del reads position when it is called, so it acts on the row
								// last long-pressed.
								send_del();
								boardGateDialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								boardGateDialog.dismiss();
							}
						}).create();
		// Starts empty and is held only until send_get swaps in the list parsed from the server.
		listLost = new ArrayList<Lost>();
	}

	@Override
	protected void findViewById() {
		lv_lost_list = (ListView) findViewById(R.id.lv_lost_list);
		et_key = (EditText)findViewById(R.id.et_key);
		btn_add = (Button) findViewById(R.id.btn_add);
	}

	@Override
	protected void initUI() {
		((TextView)findViewById(R.id.title_value)).setText("失物提醒设置");
		// Loads the keyword list as soon as the screen is set up; adapter stays unset until that
		// response succeeds.
		send_get();
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);
		btn_add.setOnClickListener(this);
		lv_lost_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// This is a plain ListView with no header offset, so arg2 indexes listLost
				// directly.
				position = arg2;
				boardGateDialog.show();
				// Returning true consumes the long press, so it is not also handled as a click.
				return true;
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.btn_add:
			// Whatever text the field holds, including an empty string, is sent as it is.
			send_add(et_key.getText().toString());
			break;
		}
	}
	private void send_del(){
		RequestParams params = new RequestParams();
		// The selected row's txt_bh is sent as the id of the record to delete.
		params.add("entity.id", listLost.get(position).txt_bh);
		showDialog();
		MyhttpClient.post(this, "/h5/attention/delete.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						ToastUtil.show(LostNoticActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						dismissDialog();
						try {
							String result = new String(arg2, "UTF-8");
							MyLog.i("删除关键词返回", result);
							Gson g = new Gson();
							BaseModel2<String> base = g
									.fromJson(
											result,
											new TypeToken<BaseModel2<String>>() {
											}.getType());
							if (base.isSuccess()) {
								// position must not change between sending and this response,
								// because the same index is removed here.
								listLost.remove(position);
								adapter.notifyDataSetChanged();
							} else {
								ToastUtil.show(LostNoticActivity.this,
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
	private void send_add(String name){
		RequestParams params = new RequestParams();
		params.add("entity.name", name);
		showDialog();
		MyhttpClient.post(this, "/h5/attention/save.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						ToastUtil.show(LostNoticActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						dismissDialog();
						try {
							String result = new String(arg2, "UTF-8");
							MyLog.i("添加关键词返回", result);
							Gson g = new Gson();
							@SuppressWarnings("unchecked")
							BaseModel2<String> base = g
									.fromJson(
											result,
											new TypeToken<BaseModel2<String>>() {
											}.getType());
							if (base.isSuccess()) {
								new Lost();
							} 
							// The server's message is shown whether or not the save succeeded. The
							// list is not fetched again, so a new keyword appears only when
							// send_get runs again.
							ToastUtil.show(LostNoticActivity.this,
									base.getfailMsg());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException err) {
							MyLog.i("json解析错误", err.toString());
						}
					}
				});
	}
	private void send_get(){
		RequestParams params = new RequestParams();
		// The value from helper.getUuid() is sent as entityQuery.memberId to select whose keywords
		// are listed.
		params.add("entityQuery.memberId", helper.getUuid());
		showDialog();
		MyhttpClient.post(this, "/h5/attention/listjson.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						super.onFailure(arg0, arg1, arg2, arg3);
						ToastUtil.show(LostNoticActivity.this,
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
							BaseListModel2<Lost> base = g
									.fromJson(
											result,
											new TypeToken<BaseListModel2<Lost>>() {
											}.getType());
								// Rows from the parsed body replace listLost outright, and a fresh
								// adapter is set on the ListView, so later deletes and
								// notifyDataSetChanged act on this same list.
								listLost = base.rows;
								adapter = new LostAdapter(
										LostNoticActivity.this, listLost);
								lv_lost_list.setAdapter(adapter);
								// An empty result shows a not-found toast and leaves the list
								// blank.
								if (listLost.size() == 0) {
									ToastUtil.show(LostNoticActivity.this,
											"未查询到相应物品");
								}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException err) {
							MyLog.i("json解析错误", err.toString());
						}
					}
				});
	}
}
