// Stand-in for the Baidu Map SDK 2.x engine listener (com.baidu.mapapi.MKGeneralListener).
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
