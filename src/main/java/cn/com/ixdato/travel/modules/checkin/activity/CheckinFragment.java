/*
 * Runs the flight check-in screen in one of two modes, chosen by the current city id. For city 1 a
 * native form collects name, ID type and number, phone and a validation code shown as an image. A
 * valid form then logs in through CheckinService, stores the resulting segments in the shared
 * CheckinModel, and tells the host listener to show them. For other cities the screen instead
 * loads a city-specific check-in page in a web view, and onBackPressed steps back through that
 * page's history. getSubFragmentView wires the views, builds the ID-type dialog and syncs cookies
 * before onResume2 chooses the mode.
 */
package cn.com.ixdato.travel.modules.checkin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.checkin.CheckinModel;
import cn.com.ixdato.travel.modules.checkin.Passager;
import cn.com.ixdato.travel.modules.checkin.TicketFlightSegment;
import cn.com.ixdato.travel.modules.checkin.service.CheckinService;
import cn.com.ixdato.travel.modules.checkin.service.CheckinServiceImpl;
import cn.com.ixdato.travel.service.TravelBaseService;
import cn.com.ixdato.travel.widgets.ClearEditText;
import cn.com.ixdato.travel.widgets.SelectionDialog;
import cn.com.ixdato.travel_second_phase.utils.ImageLoadUtil;
import cn.com.ixdato.travel_second_phase.utils.MyLog;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.rpc.RpcException;
import com.syledex.core.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The JavaScript lint warning is suppressed because getSubFragmentView turns JavaScript on for the
 * check-in web view.
 */
@SuppressLint({ "SetJavaScriptEnabled" })
public class CheckinFragment extends TravelBaseFragment {
	private View contentView;
	private RadioGroup checkinGroup;
	private View cancelCheckBtn;
	private ClearEditText nameField;
	private ClearEditText idNumberField;
	private ClearEditText telNumberFiled;
	private ClearEditText validationField;
	private ImageView validationCodeImageView;
	private TextView idTypeField;
	private TextView protocalLabel;
	private View loadingBtn;
	private View nextBtn;
	private View checkinDisableView;
	private WebView checkinWebView;

	private CheckinService checkinService;
	private Passager passager;
	private SelectionDialog idTypeSelection;
	private String[] idTypes;
	// Zero-based index of the selected ID type; it is sent to the server as index + 1.
	private int idType;
	private CheckinEventListener listener;
	private String validString;
	private boolean forCancel = false;
	private CheckinModel model;
	// Static, so the last chosen check-in page URL carries over between fragment instances.
	private static String checkinWapUrl;
	// URL of the most recently finished page, which onBackPressed compares with checkinWapUrl.
	private String webViewCurrentUrl;
	private boolean checkinWapPageLoaded;
	
	public CheckinFragment() {
		checkinService = new CheckinServiceImpl();
		passager = new Passager();
		model = CheckinModel.getInstance();
	}
	
	@Override
	protected View getSubFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.checkin_layout, container, false);
		this.showTitleText(contentView, R.string.flight_check_in);
		
		// The image loader must be ready before openSessionWorker loads the validation code image
		// into its view.
		ImageLoadUtil.init_imageLoader(getActivity());
		checkinDisableView = contentView.findViewById(R.id.checkin_disable_view);
		TextView disableText = (TextView) checkinDisableView.findViewById(R.id.empty_text_value);
		disableText.setText(getString(R.string.checkin_disable));
		ImageView disableIcon = (ImageView) checkinDisableView.findViewById(R.id.empty_icon);
		disableIcon.setImageResource(R.drawable.checkin_disable_icon);
		
		checkinGroup = (RadioGroup) contentView.findViewById(R.id.check_in_group);
		cancelCheckBtn = contentView.findViewById(R.id.cancel_check_in_btn);
		cancelCheckBtn.setClickable(true);
		nameField = (ClearEditText) contentView.findViewById(R.id.name_field);
		idNumberField = (ClearEditText) contentView.findViewById(R.id.certificate_code_field);
		idTypeField = (TextView) contentView.findViewById(R.id.certificate_value);
		idTypeField.setOnClickListener(onClickListener);
		telNumberFiled = (ClearEditText) contentView.findViewById(R.id.tel_field);
		validationField = (ClearEditText) contentView.findViewById(R.id.verification_code_field);
		validationCodeImageView = (ImageView) contentView.findViewById(R.id.verification_code_btn);
		validationCodeImageView.setOnClickListener(onClickListener);
		loadingBtn = contentView.findViewById(R.id.load_verification_code_btn);
		nextBtn = contentView.findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(onClickListener);
		
		idTypes = getResources().getStringArray(R.array.id_type);
		// The dialog is built only when the array has entries. The first type is shown by default,
		// which matches idType starting at 0.
		if (idTypes.length != 0) {
			idTypeField.setText(idTypes[0]);
			idTypeSelection = new SelectionDialog(getActivity());
			List<Button> btns = new ArrayList<Button>();
			Button btn;
			// One button per type, in array order, so the index the dialog reports lines up with
			// idTypes.
			for (String type : idTypes) {
				btn = new Button(getActivity());
				btn.setText(type);
				btn.setTextColor(getResources().getColor(R.color.blue_color));
				btn.setTextSize(17f);
				btn.setBackgroundResource(R.drawable.seletion_item_bg);
				btns.add(btn);
			}
			idTypeSelection.setSelectionList(btns);
			idTypeSelection.setOnSelectionDialogClickListener(onSelectionClickListener);
			idTypeSelection.showDialogTitle(getString(R.string.certificate_title));
		}
		
		protocalLabel = (TextView) contentView.findViewById(R.id.checkin_protocal_label);
		protocalLabel.setText(Html.fromHtml("<u>" + getString(R.string.check_in_protocol) + "</u>"));
		protocalLabel.setOnClickListener(onClickListener);
		
		checkinWebView = (WebView) contentView.findViewById(R.id.checkin_web_view);
		checkinWebView.setWebChromeClient(new WebChromeClient());
		checkinWebView.setWebViewClient(new CheckinWebViewClient());

		// The check-in page is given JavaScript, pop-up windows, images and DOM storage.
		checkinWebView.getSettings().setJavaScriptEnabled(true);
		checkinWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		checkinWebView.getSettings().setLoadsImagesAutomatically(true);
		checkinWebView.getSettings().setDomStorageEnabled(true);

		// Cookies are synced only for this URL, the same path that city 2 loads.
		String webUrl = TravelBaseService.buildUrlForRpc("/api/checkin/wap.shtml");

		//cookie设置
		this.syncCookie(getActivity(), webUrl);

        // Runs here, on every view creation, rather than in the lifecycle onResume, so the mode is
        // chosen again each time the view is built.
        onResume2();
		return contentView;
	}



    /**
     * 同步一下cookie
     */
    private void syncCookie(Context context, String url){
        try{
        	
            Log.d("Nat: webView.syncCookie.url", url);
            CookieSyncManager.createInstance(context);  
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                Log.d("Nat: webView.syncCookieOutter.oldCookie", oldCookie);
            }
            StringBuilder sbCookie = new StringBuilder();
            sbCookie.append(String.format("JSESSIONID=%s", "INPUT YOUR JSESSIONID STRING"));
            sbCookie.append(String.format(";domain=%s", "INPUT YOUR DOMAIN STRING"));
            sbCookie.append(String.format(";path=%s", "INPUT YOUR PATH STRING"));
            String cookieValue = sbCookie.toString();
            cookieManager.setCookie(url, cookieValue);
            CookieSyncManager.getInstance().sync();
            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                Log.d("Nat: webView.syncCookie.newCookie", newCookie);
            }
        }
        catch(Exception e)
        {
            Log.e("Nat: webView.syncCookie failed", e.toString());
        }
    }

	public void onResume2() {
	    MobclickAgent.onEvent(getActivity(), "check_in");
	    
	    MyLog.i("code = " + helper.getCurrentCity().getAirportCode());
	    // City id 1 uses the native form; every other id shows the web page.
	    if (helper.getCityId() != 1) {
	    	checkinWebView.setVisibility(View.VISIBLE);
	    	
	    	loadCheckinWapPage();
	    } else {
	    	checkinWebView.setVisibility(View.GONE);
	    	// The disable view is hidden here even though onCityChange may have shown it.
	    	checkinDisableView.setVisibility(View.GONE);
	    	
	    	// For a logged-in member, name and phone are filled in from the account.
	    	if (helper.isLogin()) {
	    		nameField.setText(helper.getLoginMember().getName());
		    	telNumberFiled.setText(helper.getLoginMember().getTel());
	    	}
	    	
	    	// A finished earlier check-in is cleared, so the shared model starts empty for this
	    	// run.
	    	if (model.isCheckinFinished()) {
	    		model.clearModel();
	    	}
	    	
	    	// A new session and validation image are requested each time the form mode is entered.
	    	loadValidationCode();
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onEvent(getActivity(), "check_in_out");
	}
	
	@Override
	protected void onCityChange() {
		super.onCityChange();
		
		if (!this.helper.getCurrentCity().isCheckinEnable()) {
			checkinDisableView.setVisibility(View.VISIBLE);
		} else {
			checkinDisableView.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.certificate_value:
				idTypeSelection.show();
				break;
				
			case R.id.verification_code_btn:
				loadValidationCode();
				break;
				
			case R.id.checkin_protocal_label:
				executeTask(getCheckinProtocalWorker);
				break;
				
			case R.id.next_btn:
				// The login runs only after every field is filled in.
				if (validateInfo()) {
					executeTask(loginWorker);
				}
				break;
			}
		}
		
	};
	
	private AsyncWorker<String> getCheckinProtocalWorker = new AsyncWorker<String>() {

		@Override
		public String execute() throws Exception {
			return checkinService.getAgreementUrl();
		}

		@Override
		public void callback(String result) throws Exception {
			// The protocol is shown only when a non-empty URL comes back and a listener is
			// attached.
			if (StringUtils.isNotEmpty(result) && listener != null) {
				listener.showCheckinProtocal(result);
			}
		}
		
	};
	
	private SelectionDialog.OnSelectionDialogClickListener onSelectionClickListener = new SelectionDialog.OnSelectionDialogClickListener() {
		
		@Override
		public void onFunctionBtnClick(int index) {
			idType = index;
			// index comes from the dialog buttons, which were built in idTypes order.
			String type = idTypes[index];
			idTypeField.setText(type);
		}
	};
	
	// Checks the form fields in order and stops at the first empty one, showing a toast for it.
	// Name, ID number and phone are written into passager as each one passes. A failure at a later
	// field therefore leaves the earlier values already set. The validation code goes into
	// validString, not into passager.
	private boolean validateInfo() {
		boolean result = false;
		
		String name = nameField.getText().toString();
		if (StringUtils.isEmpty(name)) {
			this.makeToast(R.string.name_alert);
			return false;
		}
		passager.setName(name);
		
		String idNum = idNumberField.getText().toString();
		if (StringUtils.isEmpty(idNum)) {
			this.makeToast(R.string.id_num_alert);
			return false;
		}
		passager.setIdNumber(idNum);
		
		String tel = telNumberFiled.getText().toString();
		if (StringUtils.isEmpty(tel)) {
			this.makeToast(R.string.tel_alert);
			return false;
		}
		passager.setPhoneNum(tel);
		
		validString = validationField.getText().toString();
		if (StringUtils.isEmpty(validString)) {
			this.makeToast(R.string.validation_code_alert);
			return false;
		}
		
		// Converts the zero-based choice to the server's numbering; for example, the second entry
		// (index 1) is sent as 2.
		passager.setIdType(idType + 1);
		
		// The cancel flag is true only when the cancel radio button is the checked one.
		forCancel = this.checkinGroup.getCheckedRadioButtonId() == R.id.cancel_check_in_btn;
		
		result = true;
		return result;
	}
	
	private AsyncWorker<String> openSessionWorker = new AsyncWorker<String>() {

		@Override
		public String execute() throws Exception {
			return checkinService.openCheckinSession();
		}

		// result is the URL of the validation code image. An empty result leaves the loading view
		// showing and the next button unchanged.
		@Override
		public void callback(String result) throws Exception {
			MyLog.i("url = " + result);
			if (!StringUtils.isEmpty(result)) {
				ImageLoadUtil.load_img_big(result, validationCodeImageView);
				validationCodeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				loadingBtn.setVisibility(View.GONE);
				validationCodeImageView.setVisibility(View.VISIBLE);
				// Re-enables the next button, which handleRpcException disables.
				nextBtn.setEnabled(true);
			}
		}
		
	};
	
	private AsyncWorker<List<TicketFlightSegment>> loginWorker = new AsyncWorker<List<TicketFlightSegment>>() {

		@Override
		public List<TicketFlightSegment> execute() throws Exception {
			return checkinService.login(passager, forCancel, validString);
		}

		@Override
		public void callback(List<TicketFlightSegment> result) throws Exception {
			// Only a non-empty segment list updates the shared model and moves on. A null or empty
			// list leaves the user on the form.
			if (result != null && result.size() != 0) {
				model.setPassager(passager);
	    		model.setTicketFlightSegments(result);
	    		model.setForCancel(forCancel);
	    		
				if (listener != null) {
					listener.showFlightSegments();
				}
			}
		}
		
	};
	
	// Shows the loading view in place of the image until openSessionWorker delivers a new one.
	private void loadValidationCode() {
		loadingBtn.setVisibility(View.VISIBLE);
		validationCodeImageView.setVisibility(View.GONE);
		executeTask(openSessionWorker, false);
	}
	
	// Implemented by the host, which navigates to the flight segment list or to the protocol page.
	public interface CheckinEventListener {
		public void showFlightSegments();
		
		public void showCheckinProtocal(String url);
	}

	public CheckinEventListener getListener() {
		return listener;
	}

	public void setListener(CheckinEventListener callBackListener) {
		this.listener = callBackListener;
	}
	
	// After any RPC error the next button is disabled and a new session is opened. The user then
	// gets a fresh validation code before retrying.
	@Override
	protected void handleRpcException(RpcException e) {
		super.handleRpcException(e);
		nextBtn.setEnabled(false);
		executeTask(openSessionWorker, false);
	}

	// City ids 2, 3 and 4 each get their own check-in page. Any other id reuses the URL left in
	// the static field.
	private void loadCheckinWapPage() {
		switch (helper.getCityId()) {
		case 2:
			checkinWapUrl = TravelBaseService.buildUrlForRpc("/api/checkin/wap.shtml");
			break;
			
		case 3:
			checkinWapUrl = TravelBaseService.buildUrlForRpc("/api/checkin/wap1.shtml");
			break;
			
		case 4:
			checkinWapUrl = TravelBaseService.buildUrlForRpc("/api/checkin/wap2.shtml");
			break;
			
		default:
			break;
		}
		
		checkinWebView.loadUrl(checkinWapUrl);
	}
	
	// Returns false when the web view consumed the back press, and true when the caller should
	// handle it.
	public boolean onBackPressed() {
		boolean isBackPressed = true;
		if (checkinWapUrl != null) {
			// Back steps through the web view until the entry page is the last finished page or
			// there is no history left.
			if (!checkinWapUrl.equals(this.webViewCurrentUrl) && checkinWebView.canGoBack()) {
				checkinWebView.goBack();
				isBackPressed = false;
			}
		}
    	
		return isBackPressed;
    }

	private class CheckinWebViewClient extends WebViewClient {

		/**
		 * Every link is loaded inside this web view, so its history stays available to
		 * onBackPressed.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProcessingIndicator();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProcessingIndicator();
			
			// Recording the finished URL lets onBackPressed tell when the entry page is showing.
			webViewCurrentUrl = url;
			checkinWapPageLoaded = true;
			
			super.onPageFinished(view, url);
		}
		
	}

}
