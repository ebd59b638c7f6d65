/*
 * Application class that gives the base framework the TravelApplicationHelper singleton, the
 * BuildConfig debug flag and a log file name, and records a build version at startup.
 */
package cn.com.ixdato.travel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.syledex.android.mvc.KaKaApplication;
import com.syledex.core.android.lang.KaKaApplicationHelper;
import com.syledex.core.android.utils.StringUtils;

public class TravelApplication extends KaKaApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		setBuildVersion();
	}
	
	@Override
	protected KaKaApplicationHelper getApplicationHelper() {
		return TravelApplicationHelper.getInstance();
	}

	@Override
	protected boolean isDebugEnabled() {
		return BuildConfig.DEBUG;
	}

	@Override
	protected String getLogFilename() {
		return "iport.log";
	}
	
	private void setBuildVersion(){
		TravelApplicationHelper helper = TravelApplicationHelper.getInstance();
		try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);  
            // Bundle.getInt returns 0 for a missing key, so 0 means no BUILD_VERSION entry; a null
            // metaData throws inside the try and is ignored.
            int buildVerion = ai.metaData.getInt("BUILD_VERSION");
            if(buildVerion != 0){
            	helper.setBuildVersion(String.valueOf(buildVerion));
            }
        } catch (Exception e) { 
        	
        }
		// Falls back to the app version whenever no build version has been stored, by this run or
		// an earlier one.
		if(StringUtils.isEmpty(helper.getBuildVersion())){
    		helper.setBuildVersion(helper.getAppVersion());
    	}
	}
	
}
