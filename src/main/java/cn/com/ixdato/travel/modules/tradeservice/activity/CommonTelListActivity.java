/*
 * Shows a pull-to-refresh list of contact entries and lets the user dial one of an entry's
 * numbers. onCreate wires the adapter over telList and binds queryTelWorker through
 * AsyncOnRefreshListener, then starts the first load. The worker fetches each page through
 * TradeService, and its callback replaces or extends telList. Tapping a row fills phoneList and
 * opens a SelectionDialog with one button per number. The dialog's index is looked up in that same
 * phoneList to dial.
 */
package cn.com.ixdato.travel.modules.tradeservice.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;
import cn.com.ixdato.travel.model.QueryParam;
import cn.com.ixdato.travel.modules.tradeservice.CommonTel;
import cn.com.ixdato.travel.modules.tradeservice.service.TradeService;
import cn.com.ixdato.travel.modules.tradeservice.service.TradeServiceImpl;
import cn.com.ixdato.travel.widgets.SelectionDialog;

import com.syledex.android.widgets.pulltorefresh.AsyncOnRefreshListener;
import com.syledex.android.widgets.pulltorefresh.PullToRefreshListView;
import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.lang.entity.Paging;

import java.util.ArrayList;
import java.util.List;

public class CommonTelListActivity extends TravelBaseActivity {

	private PullToRefreshListView telListView;
	
	private TelAdapter adapter;
	
	private AsyncOnRefreshListener<ListView, CommonTel> refreshListener;
	
	private SelectionDialog selectionDialog;
	
	private TradeService tradeService = new TradeServiceImpl();
	
	private List<CommonTel> telList = new ArrayList<CommonTel>();
	
	/**
	 * Holds the numbers of the last tapped row; onSelectionClickListener reads it to turn a button
	 * index back into a number.
	 */
	private List<String> phoneList;
	
	/**
	 * One QueryParam is reused for every request; only its paging is replaced each time.
	 */
	private QueryParam queryParam = new QueryParam();
	
	private View emptyView;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		
		setContentView(R.layout.tel_list_layout);
		
		showHeaderTitle(R.string.airport_tel);
		showTopLeftButton(R.drawable.back_btn_bg);

		selectionDialog = new SelectionDialog(this);
		selectionDialog.setOnSelectionDialogClickListener(onSelectionClickListener);
		adapter = new TelAdapter(this, R.layout.tel_item_layout, telList);
		
		refreshListener = new AsyncOnRefreshListener<ListView, CommonTel>(this,queryTelWorker);
		
		emptyView = findViewById(R.id.empty_view);
		
		telListView = (PullToRefreshListView)findViewById(R.id.common_tel_list);
		
		telListView.setAdapter(adapter);
		
		telListView.bindAsyncWorker(refreshListener);
		
		telListView.setOnItemClickListener(onItemClickListener);
		
		// The first load is started by hand; later loads come from the list's pull gestures
		// through the bound worker.
		refreshListener.executeAsyncTask();
	}
	
	private AsyncOnRefreshListener.RefreshAsyncWorker<CommonTel> queryTelWorker = new AsyncOnRefreshListener.RefreshAsyncWorker<CommonTel>() {

		@Override
		public DataSet<CommonTel> execute(Paging paging) throws Exception {
			// The paging object supplied by the refresh listener decides which page TradeService
			// returns.
			queryParam.setPaging(paging);
			return tradeService.queryCommonTel(queryParam);
		}

		@Override
		public void callback(List<CommonTel> result, boolean queryMore)throws Exception {
			// An empty refresh clears the list and shows the empty view. An empty load-more
			// keeps the rows already loaded and returns early.
			if (result == null || result.size() == 0) {
				if (!queryMore) {
					telList.clear();
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.VISIBLE);
				}
				return;
			}
			emptyView.setVisibility(View.GONE);
			
			// A refresh replaces the rows, while a load-more appends the new page after them.
			if (!queryMore)
				telList.clear();
			
			telList.addAll(result);
			adapter.notifyDataSetChanged();
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// List positions are one ahead of telList indices, so position 1 maps to telList[0].
			CommonTel telObject = telList.get(position-1);
			phoneList = telObject.getTelList();
			if(phoneList.size() == 0)
				return;
			List<Button> btns = new ArrayList<Button>();
			Drawable drawable = getResources().getDrawable(R.drawable.phone_icon_blue);
	        // The icon's bounds are shifted 33 px right of its intrinsic box, and the same
	        // drawable is set on every button.
	        drawable.setBounds(33, 0, drawable.getMinimumWidth()+33, drawable.getMinimumHeight());
			// Buttons are created in phoneList order, so the dialog's button index equals the
			// phoneList index.
			for(String tel:phoneList) {
				 Button btn = new Button(CommonTelListActivity.this);
				 btn.setText(tel);
				 btn.setTextColor(getResources().getColor(R.color.blue_color));
				 btn.setTextSize(17);
				 btn.setCompoundDrawables(drawable, null, null, null);
				 btn.setBackgroundResource(R.drawable.seletion_item_bg);
				 btns.add(btn);
			}
			selectionDialog.setSelectionList(btns);
			selectionDialog.showDialogTitle(getString(R.string.tel_seletion_title, telObject.getName()));
			selectionDialog.show();
		}
	};
	
	private SelectionDialog.OnSelectionDialogClickListener onSelectionClickListener = new SelectionDialog.OnSelectionDialogClickListener() {
		
		@Override
		public void onFunctionBtnClick(int index) {
			String tel = phoneList.get(index);
			Intent intent = new Intent();  
	        // ACTION_DIAL opens the dialer with the number filled in; the call is not placed
	        // automatically.
	        intent.setAction(Intent.ACTION_DIAL);
	        intent.setData(Uri.parse("tel:" + tel));
	        startActivity(intent); 
		}
	};

}
