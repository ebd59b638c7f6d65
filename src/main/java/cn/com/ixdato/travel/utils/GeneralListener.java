/*
 * Receives the Baidu map manager's callbacks for network and permission state. It shows a long
 * toast for the codes it checks and logs every call.
 */
package cn.com.ixdato.travel.utils;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;
import com.syledex.core.android.log.LogUtils;

public class GeneralListener implements MKGeneralListener {
	private Context context;
	
	public GeneralListener(Context ctx) {
		this.context = ctx;
	}
	
    @Override  
    public void onGetNetworkState(int iError) { 
    	// Codes 2 and 3 show toasts; any other code is only logged.
    	if (iError == 2) {
    		Toast.makeText(context, "Your network error！",
                    Toast.LENGTH_LONG).show();
    	} else if (iError == 3) {
    		Toast.makeText(context, "Input the correct retrieval conditions！",
                    Toast.LENGTH_LONG).show();
    	}
    	
    	LogUtils.d("GeneralListener#onGetNetworkState", "onGetNetworkState");
    }
    
    @Override  
    public void onGetPermissionState(int iError) {  
        // Only code 300 shows a toast; the log line runs for every code.
        if (iError == 300) {  
            Toast.makeText(context, "Input the correct license Key！",  
                Toast.LENGTH_LONG).show();  
        }  
    	LogUtils.d("GeneralListener#onGetPermissionState", "onGetPermissionState");
    }  
}
