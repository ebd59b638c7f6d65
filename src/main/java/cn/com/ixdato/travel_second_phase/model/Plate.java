package cn.com.ixdato.travel_second_phase.model;

/**
 * 车牌
 */
public class Plate {
	/**
	 * A licence plate entry, identified by id, with a display name.
	 */
	public String id;  //车牌id
	public String name;  //车牌名称
	
}
