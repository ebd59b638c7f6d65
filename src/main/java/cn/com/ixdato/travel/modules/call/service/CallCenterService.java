/*
 * Supplies the call-center entry that the call-center screen shows.
 */
package cn.com.ixdato.travel.modules.call.service;

import cn.com.ixdato.travel.modules.call.CallCenter;

public interface CallCenterService {
	public CallCenter getCallCenter();
}
