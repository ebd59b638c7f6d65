/*
 * Holds one shared social-share controller, configured once by init with SSO handlers and the list
 * and order of share platforms. Share requests are built on it. init must run before getInstance.
 * Each openShare sets the text and an optional image, registers the WeChat handlers, then opens
 * the share panel on the stored context, which must be an Activity. supportSSO forwards activity
 * results to the matching SSO handler.
 */
package cn.com.ixdato.travel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.syledex.core.android.lang.SystemException;
import com.syledex.core.android.utils.StringUtils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class UMUtils {
	public static final String DESCRIPTOR = "com.umeng.share";
	private static UMUtils instance;
	private Context context;
	
	private String appID = "YOUR_WEIXIN_APP_ID";
	private String appSecret = "YOUR_WEIXIN_APP_SECRET";
	/**
	 * Obtained from UMServiceFactory under DESCRIPTOR when the single instance is created.
	 */
	private UMSocialService controller = UMServiceFactory.getUMSocialService(DESCRIPTOR,
			RequestType.SOCIAL);
	
	private UMUtils() {}
	
	public static void init(Context ctx) {
		if (instance == null) {
			// Platform setup runs only on the first init; later calls just replace the stored
			// context.
			instance = new UMUtils();
			
			// 设置新浪SSO handler
	        instance.controller.getConfig().setSsoHandler(new SinaSsoHandler());
	        // 设置腾讯微博SSO handler
	        instance.controller.getConfig().setSsoHandler(new TencentWBSsoHandler());
	        
	        instance.controller.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.QQ,
	        		SHARE_MEDIA.QZONE, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.EMAIL);
	        instance.controller.getConfig().setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
	        		SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS);
	        instance.controller.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
	        		SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS);
		}
		instance.context = ctx;
	}
	
	public static UMUtils getInstance() {
		// Also throws if init was called with a null Context, because the check reads
		// instance.context.
		if (instance == null || instance.context == null) {
			throw new SystemException(
					"uninitialized! please than before run : init(Content)");
		} else {
			return instance;
		}
	}
	
	public UMSocialService getComtroller() {
		return controller;
	}
	
	private UMWXHandler supportWeiXin(String contentUrl) {
		// Built from the stored context and the app credentials; a new handler is registered on
		// every openShare call.
		UMWXHandler wxHandler = new UMWXHandler(context,appID,appSecret);
		wxHandler.addToSocialSDK();
		
		return wxHandler;
	}
	
	private UMWXHandler supportsWeiXinCircle(String contentUrl) {
		UMWXHandler wxCircleHandler = new UMWXHandler(context,appID,appSecret);
		// Differs from supportWeiXin only in the setToCircle(true) call.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		return wxCircleHandler;
	}
	
	public static void supportSSO(int requestCode, int resultCode, Intent data) {
		if (instance == null) {
			// When instance is null here, getInstance throws SystemException, so init must run
			// first.
			instance = getInstance();
		}
		
		// 根据requestCode获取对应的SsoHandler
        UMSsoHandler ssoHandler = instance.controller.getConfig()
        		.getSsoHandler(requestCode);
        // A requestCode with no registered handler is ignored.
        if (ssoHandler != null) {
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
	public void setShareContent(String content) {
		controller.setShareContent(content);
	}
	
	public void setShareImage(String imgUrl) {
		setShareMedia(new UMImage(context, imgUrl));
	}
	
	public void setShareImage(Bitmap bitmap) {
		setShareMedia(new UMImage(context, bitmap));
	}
	
	public void setShareMedia(UMediaObject objectj) {
		controller.setShareMedia(objectj);
	}
	
	public void openShare(String content, String contentUrl) {
		openShare(content, null, "", contentUrl);
	}
	
	public void openShare(String content) {
		openShare(content, null, "", "");
	}
	
	public void openShare(Bitmap bitmap, String contentUrl) {
		openShare("", bitmap, "", "");
	}
	
	public void openShare(String content, Bitmap bitmap, 
			String imageURL, String contentUrl) {
		setShareContent(content);
		
		// The image URL is applied first and the bitmap after it, both through setShareMedia; an
		// empty URL or a null bitmap skips that step.
		if (StringUtils.isNotEmpty(imageURL)) {
			setShareImage(imageURL);
		} 
		
		if (bitmap != null) {
			setShareImage(bitmap);
		}
		supportWeiXin(contentUrl);
		supportsWeiXinCircle(contentUrl);
		
		// The cast throws ClassCastException unless init was given an Activity.
		controller.openShare((Activity) context, false);
	}
}
