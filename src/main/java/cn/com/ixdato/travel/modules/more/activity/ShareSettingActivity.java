/*
 * Lets the user authorize Sina and Tencent accounts through the Umeng social SDK. Each button
 * click records its platform in currentPlatform and starts OAuth for it. The asynchronous
 * completion listener later reads currentPlatform to mark the matching button as selected. A
 * second click before the first flow finishes would therefore move that highlight to the other
 * button.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseActivity;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class ShareSettingActivity extends TravelBaseActivity {
	UMSocialService mController;
	/**
	 * Values stored in currentPlatform so listener callbacks know which button to update.
	 */
	private final int SINA = 1;
	private final int TX = 2;
	private int currentPlatform;
	private ImageButton sinaBtn;
	private ImageButton txBtn;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sina_btn:
				currentPlatform = SINA;
				doAuthorize(SHARE_MEDIA.SINA);
				break;
			case R.id.tx_btn:
				currentPlatform = TX;
				doAuthorize(SHARE_MEDIA.TENCENT);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.share_setting_layout);
		showHeaderTitle(R.string.share_setting);
		showTopLeftButton(R.drawable.back_btn_bg);
		// Fetched once; every authorize and revoke call goes through this controller.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
		sinaBtn = (ImageButton)findViewById(R.id.sina_btn);
		sinaBtn.setOnClickListener(onClickListener);
		txBtn = (ImageButton)findViewById(R.id.tx_btn);
		txBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * Selects or clears the button of the last-clicked platform. While currentPlatform is still 0,
	 * because no click has happened yet, nothing changes.
	 */
	private void showAuthorState(boolean authorize) {
		switch (currentPlatform) {
		case SINA:
			sinaBtn.setSelected(authorize);
			break;
		case TX:
			txBtn.setSelected(authorize);
		default:
			break;
		}	
	}
	
	private void doAuthorize(SHARE_MEDIA media) {
		mController.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA arg0) {
			}
			
			@Override
			public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
			}
			
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA arg1) {
				// Authorization counts as successful only when the bundle carries a non-empty
				// "uid"; errors and cancellation leave the buttons unchanged.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					makeToast(R.string.authorized_success);
					showAuthorState(true);
				} else {
					makeToast(R.string.authorized_failed);
				}
			}
			
			@Override
			public void onCancel(SHARE_MEDIA arg0) {
				
			}
		});
	}
	
	/**
	 * Removes stored OAuth for media. On completion it clears the button named by currentPlatform,
	 * whatever result code is passed.
	 */
	private void doCancelAuthorize(SHARE_MEDIA media) {
		mController.deleteOauth(this, media, new SocializeListeners.SocializeClientListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(int arg0, SocializeEntity arg1) {
				makeToast(getString(R.string.cancel_authorized_success));
				showAuthorState(false);
			}
		});
	}
	
}
