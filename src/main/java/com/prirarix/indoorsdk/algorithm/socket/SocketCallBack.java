package com.prirarix.indoorsdk.algorithm.socket;

import android.os.Handler;

/**
 * Hook for the location server's replies.
 */
public interface SocketCallBack {

	void sendMsg2UI(int typ, Object obj, Handler h);

	boolean handleRecvData(String recv);
}
