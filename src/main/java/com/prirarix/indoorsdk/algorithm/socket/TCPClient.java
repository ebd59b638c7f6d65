/*
 * Queries location results through a SocketApp that is built on first use from the stored
 * protocol, the encode flag and the configured UDP address and port. Each getLocation call sends
 * the phone MAC, the current floor ID and the caller's parameter, and returns the reply as JSON
 * text or null. handleRecvData passes reply text to the SocketCallBack when one was supplied.
 */
package com.prirarix.indoorsdk.algorithm.socket;

import android.util.Log;

import com.prirarix.indoorsdk.algorithm.IndoorLocation;
import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.indoorsdk.common.LocationType;
import com.prirarix.location.LSA.app.SocketApp;
import com.prirarix.location.LSA.tools.DataChanger;

import java.util.Properties;

import org.json.JSONObject;

public class TCPClient {
	public static final String TAG = "getLocation";
	private SocketApp client = null;
	private boolean isEncode = false;
	private String protocol;
	private String mac;
	private IndoorLocation locEngine;
	private int floorID;
	private SocketCallBack dataHook=null;
	public String getLocation(String param) {
		// The SocketApp is created lazily on the first call. If init throws, client stays null and
		// the call returns null.
		if (client == null) {
			Properties prop = new Properties();
			try {
				System.out.println("getLocation");
				prop.put("Protocol", protocol);
				prop.put("Encode", isEncode ? "true" : "false");
				client = SocketApp.init(prop, (short) 0, Constants.UDPAddr,(short) Constants.UDPPort);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		String ret = null;
		
		// A MAC with a dot after its first character is converted through DataChanger, and the
		// result replaces the stored field for later calls.
		if(mac.indexOf('.')>0){
			mac=DataChanger.strMac3TohexString(mac);
		}
		// The first argument is true for every location type except Net_side, and the floor ID is
		// read from the engine's current map info.
		JSONObject json = client.queryLocResultReq( Constants.LOCATION_TYPE!=LocationType.Net_side.ordinal(),mac, locEngine.getMapInfo().getFloorId(), 0.0, 0.0,
					0.0, 0.0, param);
		if (json != null) {
			ret = json.toString();
			System.out.println("ret:" + ret);
		} else {
			Log.d(TAG, "获取定位结果为空");
		}
		return ret;

	}

	public TCPClient(String protocol, String mac, IndoorLocation locEngine,SocketCallBack dataHook,boolean isEncode) {
		this.protocol = protocol;
		this.mac = mac;
		this.locEngine = locEngine;
		this.floorID = 0;
		this.dataHook = dataHook;
		this.isEncode = isEncode;
	}

	public boolean handleRecvData(String strjson) {
		
		// Returns false when no callback was supplied.
		boolean iRet = false;
		if(this.dataHook!=null){
			iRet = this.dataHook.handleRecvData(strjson);
		}
		return iRet;
	}
	
}
