/*
 * Builds the "my position" screen, whose title bar opens a popup for two location-sharing actions:
 * picking a sharing mode for everyone, friends or nobody, or sending a friend's phone number. All
 * dialogs are created once in initData. The popup and click listeners only show or dismiss them.
 * Each confirmed action posts form parameters through MyhttpClient. The reply body is decoded as
 * UTF-8, parsed with Gson into BaseModel or BaseListModel, and the server's message is shown as a
 * toast. A second pair of dialogs asks the user to accept or refuse someone's request and then
 * posts that answer, adding the current map position and floor on acceptance.
 */
package cn.com.ixdato.travel_second_phase.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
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
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Also acts as click listener for the two title-bar buttons; map fields such as userX, userY and
 * mFloor come from MapActivity.
 */
public class MyNavigationActivity extends MapActivity implements
		OnClickListener {
	PopWinShare popWinShare;
	/**
	 * Order matters: the row index is passed to send_save_share, where 0 maps to PUBLICSHARE, 1 to
	 * FRIENDSHARE and 2 to NOSHARE.
	 */
	private String[] arr = new String[] { "共享给所有人", "仅共享给好友", "不共享" };
	/**
	 * List view of the sharing-mode dialog, assigned only after that dialog is created; its
	 * positive button reads the checked row from here.
	 */
	private ListView lv;
	AlertDialog mAlertDialog;
	AlertDialog etAlertDialog;
	AlertDialog refuseDialog;
	AlertDialog shareDialog;
	private EditText et;
	/**
	 * Phone number of the other party, shared by share() for the prompt text and by shareDialog's
	 * buttons for the request.
	 */
	String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_navigation);
		// initData runs first so every dialog exists before setListener makes any button
		// clickable.
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		// No item listener is given, so the selection is tracked only by the dialog's list, with
		// row 0 preselected.
		mAlertDialog = new AlertDialog.Builder(this).setTitle("位置共享")
				.setSingleChoiceItems(arr, 0, null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// In single-choice mode only the selected row reads true, so choosing the
						// second row sends one request with index 1 (FRIENDSHARE).
						for (int i = 0; i < arr.length; i++) {
							if (lv.getCheckedItemPositions().get(i)) {
								send_save_share(i);
							}
						}
						mAlertDialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mAlertDialog.dismiss();
					}
				}).create();
		// getListView is read after create(), once the dialog has built its list.
		lv = mAlertDialog.getListView();

		// A single EditText is reused across openings, so both buttons clear it to start the next
		// entry empty.
		et = new EditText(this);
		etAlertDialog = new AlertDialog.Builder(this).setTitle("请输入好友手机号")
				.setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ToastUtil.show(MyNavigationActivity.this, et.getText()
								.toString());
						// The raw text is sent without checks, so an empty entry posts an empty
						// name.
						send_save_friend(et.getText().toString());
						etAlertDialog.dismiss();
						et.setText("");
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						etAlertDialog.dismiss();
						et.setText("");
					}
				}).create();

		// The placeholder message is replaced by refuse() before each showing.
		refuseDialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("简单消息框")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						refuseDialog.dismiss();

					}
				}).create();
		// Both buttons post type 1 (FRIENDSHARE) with the current tel; only the flag differs,
		// "true" or "false".
		shareDialog = new AlertDialog.Builder(this).setTitle("提示")
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 同意共享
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

	private void initShare() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent rather than the launching
		// one.
		setIntent(intent);
		initShare();
	}

	@Override
	protected void findViewById() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);
	}

	@Override
	protected void initUI() {
		((TextView) this.findViewById(R.id.title_value)).setText("我的位置");
		((TextView) this.findViewById(R.id.temperature_value)).setText("位置共享");
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_right_btn_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles only the activity's own title bar; popup rows go to OnClickLintener instead.
		switch (v.getId()) {
		case R.id.top_left_btn:
			this.finish();
			break;

		case R.id.top_right_btn_layout:
			showPop(v);
			break;
		default:
			break;
		}

	}

	/**
	 * Listener for the popup rows: each row opens its dialog, and the popup is dismissed after any
	 * click, even for an id not listed.
	 */
	class OnClickLintener implements OnClickListener {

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
	 * The popup is built on first use and reused afterwards, so the focus listener is attached
	 * only once.
	 */
	private void showPop(View v) {
		if (popWinShare == null) {
			OnClickLintener clickListener = new OnClickLintener();
			popWinShare = new PopWinShare(this, clickListener,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 监听焦点，当popwindow失去焦点时隐藏popwindow
			popWinShare.getContentView().setOnFocusChangeListener(
					new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus) {
								popWinShare.dismiss();
							}
						}
					});
		}
		// The popup is made focusable before showing so its content can take focus, and losing
		// that focus hides it.
		popWinShare.setFocusable(true);
		popWinShare.showAsDropDown(v, 0, 0);
		popWinShare.update();
	}

	/**
	 * @所需参数 state/PUBLICSHARE/公开 FRIENDSHARE/好友共享 NOSHARE/不共享
	 */
	private void send_save_share(int type) {
		// A type outside 0 to 2 leaves the state empty, and it is sent that way.
		String str = "";
		switch (type) {
		case 0:
			str = "PUBLICSHARE";
			break;
		case 1:
			str = "FRIENDSHARE";
			break;
		case 2:
			str = "NOSHARE";
			break;
		}
		RequestParams params = new RequestParams();
		params.put("appId", helper.getUuid());
		params.put("state", str);
		// The loading dialog opened here is closed in both the failure and success callbacks.
		showDialog();
		MyhttpClient.post(this, "/api/saveShare.shtml", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);

						ToastUtil.show(MyNavigationActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						String response;
						try {
							// The body is decoded as UTF-8 before parsing; malformed JSON is
							// caught and logged instead of toasted.
							response = new String(responseBody, "UTF-8");
							MyLog.i("分享设置返回", response);

							Gson gson = new Gson();

							BaseListModel<Object> request = gson.fromJson(
									response,
									new TypeToken<BaseListModel<Object>>() {
									}.getType());

							// Both branches show getfailMsg, so the server's message is displayed
							// whether or not the call succeeded.
							if (request.isSuccess()) {
								ToastUtil.show(MyNavigationActivity.this,
										request.getfailMsg());
							} else {
								ToastUtil.show(MyNavigationActivity.this,
										request.getfailMsg());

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
	 * Uses the same index-to-state mapping as send_save_share, but sends the app id under
	 * entityQuery.appId to the query endpoint.
	 */
	private void send_query_share(int type) {
		String str = "";
		switch (type) {
		case 0:
			str = "PUBLICSHARE";
			break;
		case 1:
			str = "FRIENDSHARE";
			break;
		case 2:
			str = "NOSHARE";
			break;
		}
		RequestParams params = new RequestParams();
		params.put("state", str);
		params.put("entityQuery.appId", helper.getUuid());
		showDialog();
		MyhttpClient.post(this, "/api/queryShare.shtml", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);

						ToastUtil.show(MyNavigationActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						String response;
						try {
							response = new String(responseBody, "UTF-8");
							MyLog.i("查询位置共享信息返回", response);

							Gson gson = new Gson();

							BaseModel<String> request = gson.fromJson(response,
									new TypeToken<BaseModel<String>>() {
									}.getType());

							// Only an unsuccessful result is reported; on success nothing is
							// shown.
							if (!request.isSuccess()) {
								ToastUtil.show(MyNavigationActivity.this,
										request.getfailMsg());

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
	 * Posts the typed phone number as entityQuery.name together with this app's id.
	 */
	private void send_save_friend(String tel) {
		RequestParams params = new RequestParams();
		params.put("entityQuery.name", tel);
		params.put("entityQuery.appId", helper.getUuid());
		showDialog();
		MyhttpClient.post(this, "/api/shareFriend.shtml", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);

						ToastUtil.show(MyNavigationActivity.this,
								getResources().getString(R.string.network_error));
						dismissDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						String response;
						try {
							response = new String(responseBody, "UTF-8");
							MyLog.i("朋友分享消息推送返回", response);

							Gson gson = new Gson();

							BaseModel<String> request = gson.fromJson(response,
									new TypeToken<BaseModel<String>>() {
									}.getType());

							if (!request.isSuccess()) {
								ToastUtil.show(MyNavigationActivity.this,
										request.getfailMsg());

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
	 * Unlike the single-argument overload, this one opens no loading dialog, so its callbacks
	 * dismiss none.
	 */
	private void send_save_share(int type, String tel, String flag) {
		String str = "";
		switch (type) {
		case 0:
			str = "PUBLICSHARE";
			break;
		case 1:
			str = "FRIENDSHARE";
			break;
		case 2:
			str = "NOSHARE";
			break;
		}
		RequestParams params = new RequestParams();
		params.put("state", str);
		params.put("tel ", tel);
		params.put("flag ", flag);
		// 同意了位置共享 传值坐标，楼层
		if (flag.equals("true")) {
			params.put("entity.lngx", String.valueOf(userX));
			params.put("entity.laty", String.valueOf(userY));
			params.put("entity.floorId", String.valueOf(mFloor.getFloorID()));
		}

		MyhttpClient.post(this, "/api/saveShare.shtml", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);

						ToastUtil.show(MyNavigationActivity.this,
								getResources().getString(R.string.network_error));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						String response;
						try {
							response = new String(responseBody, "UTF-8");
							MyLog.i("分享设置返回", response);

							Gson gson = new Gson();

							BaseListModel<Object> request = gson.fromJson(
									response,
									new TypeToken<BaseListModel<Object>>() {
									}.getType());

							if (request.isSuccess()) {
								ToastUtil.show(MyNavigationActivity.this,
										request.getfailMsg());
							} else {
								ToastUtil.show(MyNavigationActivity.this,
										request.getfailMsg());

							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}

					}

				});
	}

	// 提示对方同意(true)或拒绝(false)了导航请求
	private void refuse(String tel, boolean isAsess) {
		// The flag picks which fixed message the shared notice dialog shows before it is
		// displayed.
		if (isAsess) {
			refuseDialog.setMessage("同意了您的导航请求");
		} else {
			refuseDialog.setMessage("拒绝了您的导航请求");
		}
		refuseDialog.show();
	}

	private void share() {
		// The prompt embeds the current tel, so tel must be set before this is called or the text
		// reads "null".
		shareDialog.setMessage("是否同意" + tel + "的导航请求");
		shareDialog.show();
	}

}
