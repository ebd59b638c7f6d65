/*
 * Shows the reports sent from this device in a list and reloads them from the report service.
 * onCreate builds the layout in code, ties the adapter and row clicks to the shared reports list,
 * then calls send_list for the first load. send_list posts the device uuid and, on a parsed reply,
 * replaces the list contents and tells the adapter. A row click passes the row's ';'-separated
 * picture paths to ImagePagerActivity, and message 100 on getMsgHander runs send_list again.
 */
package com.calveno.readilyphoto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.TravelApplicationHelper;

import com.calveno.readilyphoto.modle.List2;
import com.calveno.readilyphoto.modle.List2Item;
import com.calveno.readilyphoto.utils.CommonUtil;
import com.calveno.readilyphoto.utils.MyHttpClient;
import com.calveno.readilyphoto.utils.UrlConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Home of the problem reports: the list of this device's reports with their state, and a button
 * for a new report. A row with pictures opens them in ImagePagerActivity. Message 100 on
 * getMsgHander (a report was sent) reloads the list.
 */
public class MainActivityNew extends Activity {

	/**
	 * Holds the last created screen, set in onCreate; being static, it stays set after that screen
	 * finishes.
	 */
	public static MainActivityNew instance;
	protected final TravelApplicationHelper helper = TravelApplicationHelper.getInstance();
	/**
	 * Shared by the adapter and the reply handler; it is only changed in place, so the adapter
	 * keeps reading the same list object.
	 */
	private final ArrayList<List2Item> reports = new ArrayList<List2Item>();
	private BaseAdapter adapter;

	/**
	 * Created with no Looper argument, so messages are handled on the thread that built the
	 * activity, the main one; every what other than 100 is ignored.
	 */
	public Handler getMsgHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				send_list();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button newReport = new Button(this);
		newReport.setText("我要随手拍");
		newReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivityNew.this, SendNewProblemActivity.class));
			}
		});
		root.addView(newReport);
		ListView list = new ListView(this);
		adapter = new BaseAdapter() {
			public int getCount() {
				return reports.size();
			}

			public Object getItem(int position) {
				return reports.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row when the list passes one, so only padding and text are
				// set again.
				TextView row = convertView == null ? new TextView(MainActivityNew.this)
						: (TextView) convertView;
				List2Item item = reports.get(position);
				row.setPadding(20, 20, 20, 20);
				// Gives two lines per row, for example the title, then the commit time and state.
				row.setText(item.title + "\n" + item.commitTime + "  " + item.getState());
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String images = reports.get(position).images;
				// Stripping the ';' separators first skips rows whose image string holds only
				// separators, such as ";;"; "a.jpg;b.jpg" opens a pager of two pictures starting
				// at the first.
				if (images != null && images.replace(";", "").length() > 0) {
					Intent intent = new Intent(MainActivityNew.this, ImagePagerActivity.class);
					intent.putExtra(UrlConfig.IMAGES, images.split(";"));
					intent.putExtra(UrlConfig.IMAGE_POSITION, 0);
					startActivity(intent);
				}
			}
		});
		root.addView(list);
		setContentView(root);
		send_list();
	}

	private void send_list() {
		RequestParams params = new RequestParams();
		// The service is asked only for reports filed under this device's uuid.
		params.put("peopleId", helper.getUuid());
		MyHttpClient.post(this, UrlConfig.LIST_COMMIT_INFO, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				Toast.makeText(MainActivityNew.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					// The body is decoded as UTF-8 and passed through CommonUtil.transResponse
					// before Gson parses it.
					String response = CommonUtil.transResponse(new String(responseBody, "UTF-8"));
					List2 result = new Gson().fromJson(response, List2.class);
					// Clearing first makes the list mirror the reply; a null reply or null result
					// leaves it empty rather than keeping old rows.
					reports.clear();
					if (result != null && result.result != null) {
						reports.addAll(result.result);
					}
					// Called for every parsed reply, even an empty one, so the list always
					// redraws.
					adapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e) {
					// An encoding failure keeps the old rows and shows no message.
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					Toast.makeText(MainActivityNew.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
