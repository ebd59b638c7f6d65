package cn.com.ixdato.travel.common;

/**
 * 航班的出发方向类型
 *
 */
public enum FlightDirection {
	
	/**
	 * 出港
	 */
	DEPARTURE,
	
	/**
	 * 进港
	 */
	ARRIVAL;
	
}
