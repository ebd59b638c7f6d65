package cn.com.ixdato.travel_second_phase.model;

/**
 * wifi
 */
public class Wifi {
	public String id; 
	public String description; // 描述
	/**
	 * displayOrder is a string here, unlike the int in NavigationPoint.
	 */
	public String displayOrder;	
	public String address; // 地址
	public String name; // 名称
}
