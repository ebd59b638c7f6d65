/*
 * Shows a prize wheel and records one draw for a questionnaire. On creation it fetches the raffle
 * list, gives the prize names to the wheel and keeps the list in listPrize. A start tap while the
 * wheel is idle picks a random prize index and posts it with the paper id. The wheel spins toward
 * that index only after the server reports success. A later tap stops the wheel, and three seconds
 * after that a toast names the prize at the same index, so index ties the request, the spin target
 * and the message together.
 */
package cn.com.ixdato.travel_second_phase.questionnaires;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel_second_phase.base.Base2Activity;
import cn.com.ixdato.travel_second_phase.model.BaseListModel2;
import cn.com.ixdato.travel_second_phase.model.BaseModel2;
import cn.com.ixdato.travel_second_phase.model.Prize;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;
import cn.com.ixdato.travel_second_phase.view.LuckyPanView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;

public class LuckDrawActivity extends Base2Activity {
	
	private LuckyPanView mLuckyPanView;
	private ImageView mStartBtn;
	/**
	 * Read from the "paper_id" intent extra and sent with every draw request.
	 */
	private String paper_id;
	
	private Handler mHandler;
	
	Random mRandom;
	ArrayList<Prize> listPrize;
	/**
	 * Position in listPrize of the drawn prize. It is set before send_lucky runs, then read by the
	 * request, by luckyStart and by the delayed toast, so it must stay within the list bounds.
	 */
	private int index=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucky_draw);
		initData();
		findViewById();
		initUI();
		setListener();
	}

	@Override
	protected void initData() {
		paper_id=getIntent().getStringExtra("paper_id");
		mHandler = new Handler();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void findViewById() {
		

	}

	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title_value)).setText("抽奖");
		
		mRandom=new Random();
		mLuckyPanView = (LuckyPanView) findViewById(R.id.id_luckypan);
		mStartBtn = (ImageView) findViewById(R.id.id_start_btn);
		mStartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An idle wheel means this tap starts a draw; a spinning wheel means this tap
				// stops it.
				if (!mLuckyPanView.isStart()) {
					// the prize list may not have been loaded
					if (listPrize == null || listPrize.isEmpty()) {
						return;
					}
					// nextInt(size) returns 0 to size-1, so with 4 prizes index is 0, 1, 2 or 3.
					// The prize is chosen here on the client, before the server is asked.
					index= mRandom.nextInt(listPrize.size());
					send_lucky();
				} else {
					// A stop tap takes effect only when isShouldEnd reports false; otherwise the
					// tap does nothing.
					if (!mLuckyPanView.isShouldEnd()) {
						mStartBtn.setImageResource(R.drawable.start);
						mLuckyPanView.luckyEnd();

						/**
						 * 结束后提示信息
						 */
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(LuckDrawActivity.this, "恭喜您抽中了"+listPrize.get(index).name);
							}
						}, 3000);
					}
				}
			}

			
		});
		// The list load starts after the start listener is attached; until it succeeds listPrize
		// stays null and start taps return early.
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

	}
	
	/**
	 * Loads the prize list with no request parameters and builds the wheel sectors from it.
	 */
	private void send_discount(){
		RequestParams params=new RequestParams();
		showDialog();
		MyhttpClient.post(this, "/h5/raffle/listjson.shtml", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				ToastUtil.show(LuckDrawActivity.this, getResources().getString(R.string.network_error));
				dismissDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// The dialog is dismissed before parsing, so a parse error cannot leave it
				// showing.
				dismissDialog();
				try {
					String response=new String(responseBody,"UTF-8");
					MyLog.i("奖品信息返回", response);
					BaseListModel2<Prize> result = new Gson().fromJson(response,
							new TypeToken<BaseListModel2<Prize>>() {
							}.getType());
					listPrize=result.rows;
					// Names are copied in list order, so wheel sector i matches listPrize index i;
					// luckyStart(index) depends on that match.
					String[] mStrs =new String[listPrize.size()];
					for(int i=0;i<listPrize.size();i++){
						mStrs[i]=listPrize.get(i).name;
					}
					mLuckyPanView.initView(listPrize.size(),mStrs);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					MyLog.i("json解析错误", e.toString());
					// Only a JSON syntax error shows a toast here; an encoding error is printed
					// only.
					ToastUtil.show(LuckDrawActivity.this, "奖品信息加载失败");
				}
			}
		});
	}
	
	
	/**
	 * Saves the drawn prize (the id at index) against the paper. The button turns to the stop
	 * image and the wheel starts only when the server reports success; otherwise the server's
	 * failure message is shown and the wheel stays idle.
	 */
	private void send_lucky(){
		RequestParams params=new RequestParams();
		params.put("entity.raffle.id", listPrize.get(index).id);
		params.put("entity.paper.id", paper_id);
		showDialog();
		MyhttpClient.post(this, "/h5/membertoraffle/saveRaffle.shtml", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				ToastUtil.show(LuckDrawActivity.this, getResources().getString(R.string.network_error));
				dismissDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				dismissDialog();
				try {
					String response=new String(responseBody,"UTF-8");
					MyLog.i("奖品信息返回", response);
					BaseModel2<Prize> result = new Gson().fromJson(response,
							new TypeToken<BaseModel2<Prize>>() {
							}.getType());
					
					if(result.isSuccess()){
						mStartBtn.setImageResource(R.drawable.stop);
						mLuckyPanView.luckyStart(index);
					}else{
						ToastUtil.show(LuckDrawActivity.this, result.getfailMsg());
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					MyLog.i("json解析错误", e.toString());
				}
			}
		});
	
	}
	

}
