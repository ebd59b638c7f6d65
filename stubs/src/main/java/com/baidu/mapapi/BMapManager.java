// Stand-in for the Baidu Map SDK 2.x engine manager (com.baidu.mapapi.BMapManager). The stand-in map
// needs no engine or key check: init succeeds when a key is given and reports nothing to the listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return key != null && key.length() > 0;
	}
}
