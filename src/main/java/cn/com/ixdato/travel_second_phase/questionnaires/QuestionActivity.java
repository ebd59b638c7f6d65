/*
 * Steps through a questionnaire one question at a time. num is the 1-based question page: send_get
 * fetches that page's question, and send_put saves the typed answer for it. A successful save
 * advances num and fetches the next page, or closes the screen after the last page, where num
 * equals sum. "Previous" lowers num and refetches without saving. The question area is hidden
 * during each request and shown again by initBtnUI or by an error path.
 */
package cn.com.ixdato.travel_second_phase.questionnaires;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.model.PaperInfo;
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

public class QuestionActivity extends Base2Activity implements
		android.view.View.OnClickListener {
	/**
	 * num is the current 1-based page. sum is the page total: it comes first from the "number"
	 * extra and is replaced by pageCount on each successful fetch.
	 */
	private int num = 1, sum;
	private Button btn_up, btn_down;
	private TextView tv_title;
	private EditText et_content;
	private View ll_main;

	private String paperId;// 问卷ID
	/**
	 * The page whose question is on screen, or 0 before the first successful fetch; used to roll
	 * num back when a fetch fails.
	 */
	private int shownNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);

		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		paperId = getIntent().getStringExtra("paperId");
		sum = getIntent().getIntExtra("number", 0);

	}

	@Override
	protected void findViewById() {
		btn_up = (Button) findViewById(R.id.btn_up);
		btn_down = (Button) findViewById(R.id.btn_down);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_content = (EditText) findViewById(R.id.et_content);
		ll_main = findViewById(R.id.ll_main);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("问卷调查");
		send_get();
		btn_down.setText("下一题");
		btn_up.setText("上一题");
		// The question area stays hidden until the first fetch succeeds and initBtnUI shows it.
		ll_main.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.btn_up:
			// num drops before the fetch, and the current answer is not saved; if the fetch fails,
			// num is restored from shownNum.
			num--;
			ll_main.setVisibility(View.GONE);
			send_get();
			break;
		case R.id.btn_down:
			ll_main.setVisibility(View.GONE);
			String content = et_content.getText().toString();
			// The answer is saved under the current num; num advances only after the server
			// confirms the save.
			send_put(content);
			break;
		}
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);
		btn_up.setOnClickListener(this);
		btn_down.setOnClickListener(this);
	}

	private void send_get() {
		showDialog();
		RequestParams params = new RequestParams();
		params.put("entityQuery.paperId", paperId);
		// For example, num 3 requests page 3, whose first item is the third question.
		params.put("entityQuery.paging.page", String.valueOf(num));
		MyhttpClient.post(this, "/h5/main/questionInfo2.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						ToastUtil.show(QuestionActivity.this, getResources()
								.getString(R.string.network_error));
						dismissDialog();
						// Example: on page 2 the user taps previous, num becomes 1, and the fetch
						// fails; num goes back to 2 and the buttons are redrawn. If no question
						// was ever shown, shownNum is 0, so num is left as is and the area stays
						// hidden.
						if (shownNum > 0) {
							num = shownNum;
							initBtnUI();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("问卷题目返回", response);
							BaseListModel<PaperInfo> result = new Gson()
									.fromJson(
											response,
											new TypeToken<BaseListModel<PaperInfo>>() {
											}.getType());
							if (result != null && result.isSuccess()) {
								// Only the first item of the page is used; an empty page ends the
								// screen.
								if (result.getData().size() > 0) {
									// The server's page count overrides the total passed in the
									// intent, so the last-page checks follow the server.
									sum=result.pageCount;
									tv_title.setText(num + "、"
											+ result.getData().get(0).name);
									// The answer field is cleared for each fetched question,
									// including when going back.
									et_content.setText("");
									shownNum = num;
									initBtnUI();
								} else {
									ToastUtil.show(QuestionActivity.this,
											"没有答题数据");
									finish();
								}
							} else if (result != null) {
								ToastUtil.show(QuestionActivity.this,
										result.getfailMsg());
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());
						}
					}
				});
	}

	private void send_put(String content) {
		showDialog();
		RequestParams params = new RequestParams();
		params.put("entity.name", content);
		params.put("entity.paper.id", paperId);
		// indexNo carries num, tying the answer to the page it was typed on.
		params.put("entity.indexNo", String.valueOf(num));
		MyhttpClient.post(this, "/h5/main/saveAnswer.shtml", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						ToastUtil.show(QuestionActivity.this, getResources()
								.getString(R.string.network_error));
						dismissDialog();
						// The area is shown again with num unchanged, so tapping next retries the
						// same save.
						ll_main.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("问卷提交返回", response);
							BaseListModel<PaperInfo> result = new Gson()
									.fromJson(
											response,
											new TypeToken<BaseListModel<PaperInfo>>() {
											}.getType());
							if (result != null && result.isSuccess()) {
								// Example: with sum 5, a save on page 4 moves num to 5 and fetches
								// it, while a save on page 5 closes the screen.
								if (num < sum) {
									num++;
									send_get();
								} else {
									finish();
								}
							} else if (result != null) {
								ToastUtil.show(QuestionActivity.this,
										result.getfailMsg());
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
	 * Shows the current question and sets the navigation buttons for its position.
	 */
	private void initBtnUI() {
		btn_up.setVisibility(View.VISIBLE);
		// The branches are exclusive: page 1 hides previous, the last page relabels next as the
		// finish label, and other pages restore the next label.
		if (num == 1) {
			btn_up.setVisibility(View.GONE);
		} else if (num == sum) {
			btn_down.setText("完成");
		} else {
			btn_down.setText("下一题");
		}
		ll_main.setVisibility(View.VISIBLE);
	}

}
