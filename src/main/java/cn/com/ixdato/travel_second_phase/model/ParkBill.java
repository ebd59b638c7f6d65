package cn.com.ixdato.travel_second_phase.model;

public class ParkBill {

	/**
	 * Times are kept as strings; only payable is numeric, in yuan.
	 */
	public String orderNo;//订单编号
	public String parkName;//停车场名称
	public String imgName;//停车场
	public String entryTime;//进场时间
	public String payTime;// Date 出场时间/支付时间
	public String parkId;//停车场id
	public String delayTime;//滞留时间
	public String elapsedTime;//停留时间
	public double payable;//待支付金额（元）




}
