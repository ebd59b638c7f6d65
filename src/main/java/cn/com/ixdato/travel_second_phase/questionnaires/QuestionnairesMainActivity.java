/*
 * Loads the questionnaires with one POST and lists them in rows built in code, each with a name
 * and a draw button. The list view must exist before initUI attaches the adapter and sends the
 * request, which is why onCreate calls findViewById first. Tapping a row and tapping its button
 * lead to different screens, and both pass the paper's id.
 */
package cn.com.ixdato.travel_second_phase.questionnaires;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel2;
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
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * The list of questionnaires. A row opens its questions (QuestionActivity with paperId and its
 * question count number); the row's button opens the lucky draw of that paper (LuckDrawActivity).
 */
public class QuestionnairesMainActivity extends Base2Activity {

	/**
	 * Shared between the adapter, the row click handler and the response handler. It is refilled
	 * in place, so the adapter's reference stays valid.
	 */
	private ArrayList<PaperInfo> listPaper = new ArrayList<PaperInfo>();
	private ListView lv_paper;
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
		lv_paper = new ListView(this);
		root.addView(lv_paper);
		setContentView(root);
	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("问卷调查");
		adapter = new BaseAdapter() {
			public int getCount() {
				return listPaper.size();
			}

			public Object getItem(int position) {
				return listPaper.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Declared final so the button's click handler can capture this row's paper.
				final PaperInfo paper = listPaper.get(position);
				// A new row is built on every call and convertView is never reused, so each
				// button's handler always belongs to the paper now at that position.
				LinearLayout row = new LinearLayout(QuestionnairesMainActivity.this);
				TextView name = new TextView(QuestionnairesMainActivity.this);
				name.setText(paper.name);
				// Zero width with weight 1 lets the name take all the space the button leaves.
				row.addView(name, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				Button draw = new Button(QuestionnairesMainActivity.this);
				draw.setText("抽奖");
				// A focusable button inside a list row takes focus from the row and blocks row
				// clicks. Making it unfocusable keeps both the row tap and the button tap working.
				draw.setFocusable(false);
				draw.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(QuestionnairesMainActivity.this,
								LuckDrawActivity.class).putExtra("paper_id", paper.id));
					}
				});
				row.addView(draw);
				return row;
			}
		};
		lv_paper.setAdapter(adapter);
		send_list();
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		lv_paper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(QuestionnairesMainActivity.this, QuestionActivity.class);
				// The position maps straight into listPaper, since this list view has no header
				// rows.
				intent.putExtra("paperId", listPaper.get(position).id);
				intent.putExtra("number", listPaper.get(position).number);
				startActivity(intent);
			}
		});
	}

	private void send_list() {
		showDialog();
		// No parameters are sent, so the whole list is requested.
		MyhttpClient.post(this, "/h5/paper/listjson.shtml", new RequestParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						dismissDialog();
						ToastUtil.show(QuestionnairesMainActivity.this,
								getResources().getString(R.string.network_error));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						dismissDialog();
						try {
							String response = new String(responseBody, "UTF-8");
							MyLog.i("问卷列表返回", response);
							BaseListModel2<PaperInfo> result = new Gson().fromJson(response,
									new TypeToken<BaseListModel2<PaperInfo>>() {
									}.getType());
							listPaper.clear();
							// The papers arrive in the rows field. A null result or null rows
							// leaves the list empty, because clear has already run.
							if (result != null && result.rows != null) {
								listPaper.addAll(result.rows);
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
