/*
 * Holds app-wide constants: a request code for scan results, two mode flags, a changeable plate
 * prefix and the display labels for code types.
 */
package cn.com.ixdato.travel_second_phase.content;

public class Content {
	public static final int SCAN_RESULT_CODE = 111;
	public static final boolean TEST_MODE = false;
	public static final boolean TOAST_MODE = false;// 是否提示信息==true(提示)
	public static String car_number = "闽D";
	
	public static final String CODE_CARD_SAPCE_NO="停车位二维码";
	public static final String CODE_CARD_DISCOUNT="获得停车优惠券";
	public static final String CODE_METHON="商家优惠";
	public static final String CODE_WIFY="一键上网";
	public static final String CODE_NA="登机口";
}
