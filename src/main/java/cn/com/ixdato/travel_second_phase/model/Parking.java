package cn.com.ixdato.travel_second_phase.model;

/**
 * 停车信息
 */
public class Parking {

	/**
	 * A short reference to a parking lot: only its id and name.
	 */
	public String parkId; //停车场id
	public String parkName; //停车场名称
}
