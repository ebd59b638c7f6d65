/*
 * Shows the call-center page for the current city in a web view, with a button that opens the
 * phone dialer. Creating the view starts getCallCenterWorker, which fetches a CallCenter from the
 * service off the UI thread. Its callback stores the result in center and loads that entry's URL.
 * When the page finishes, callCenterWebClient shows the call button only if a telephone number
 * exists. The click listener then dials that number, so center must be set before either callback
 * can touch it.
 */
package cn.com.ixdato.travel.modules.call.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.call.CallCenter;
import cn.com.ixdato.travel.modules.call.service.CallCenterService;
import cn.com.ixdato.travel.modules.call.service.CallCenterServiceImpl;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class CallCenterFragment extends TravelBaseFragment {
	private CallCenterService callCenterService;
	private CallCenter center;
	
	private WebView contentWebView;
	private View callBtn;
	
	public CallCenterFragment() {
		callCenterService = new CallCenterServiceImpl();
	}
	
	@Override
	protected View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.call_center_detail_layout, container, false);
		this.showTitleText(view, R.string.call_center);
		
		contentWebView = (WebView) view.findViewById(R.id.news_content_webview);
		contentWebView.setVerticalScrollBarEnabled(false);
		contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.setWebViewClient(callCenterWebClient);
        callBtn = view.findViewById(R.id.call_btn);
        callBtn.setOnClickListener(onClickListener);
        // The button stays hidden until a page has finished loading and a telephone number is
        // known.
        callBtn.setVisibility(View.GONE);
        
        // Starts the fetch only after the web view and button exist, because the callback writes
        // to both.
        executeTask(getCallCenterWorker);
		return view;
	}
	
	private AsyncWorker<CallCenter> getCallCenterWorker = new AsyncWorker<CallCenter>() {

		@Override
		public CallCenter execute() throws Exception {
			return callCenterService.getCallCenter();
		}

		@Override
		public void callback(CallCenter result) throws Exception {
			// A null result, or an empty URL, leaves the web view blank; the button then never
			// appears, since onPageFinished does not fire.
			if (result != null) {
				center = result;
				if (StringUtils.isNotEmpty(center.getUrl())) {
					contentWebView.loadUrl(center.getUrl());
				}
			}
		}
		
	};
	
	private WebViewClient callCenterWebClient = new WebViewClient() {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// center is always assigned before loadUrl is called, so it is set whenever this
			// page-finished callback runs for that load.
			if (StringUtils.isNotEmpty(center.getTelephone())) {
				callBtn.setVisibility(View.VISIBLE);
			}
		}
		
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Analytics events mark entering and leaving the screen.
		MobclickAgent.onEvent(getActivity(), "call_center");
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onEvent(getActivity(), "call_center_out");
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call;
			// for example, a telephone of 12345 gives the URI tel:12345.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + center.getTelephone()));
			startActivity(intent);
		}
		
	};
	
}
