/*
 * Shared constants. They cover the departure and arrival direction codes "D" and "A", a 720 by
 * 1280 pixel image size bound, and umeng analytics event names. The module events come in pairs:
 * an entry name and a matching "_out" name. A further group covers home-page clicks. As interface
 * fields, all of these are implicitly public, static and final.
 */
package cn.com.ixdato.travel.common;

/**
 * 常量类
 *
 */
public interface Constants {
	
	static final String DIRECTION_DEPARTURE = "D";
	
	static final String DIRECTION_ARRIVAL = "A";
	
	/**
	 * Width and height bounds are kept separately, with the height the larger, so portrait images
	 * are bounded at 720 by 1280.
	 */
	public static final int IMAGE_MAX_WIDTH_PIXEL = 720;
	
	public static final int IMAGE_MAX_HEIGHT_PIXEL = 1280;
	
	/**
	 * 下面是各个业务模块umeng的事件名称
	 */
	static final String UMENG_EVENT_HOME = "home";
	
	static final String UMENG_EVENT_FLIGHT_STATE = "state";
	
	static final String UMENG_EVENT_FLIGHT_SCHEDULE = "schedule";
	
	static final String UMENG_EVENT_NEWS = "new";
	
	static final String UMENG_EVENT_HOTEL = "hotel";
	
	static final String UMENG_EVENT_MORE = "more";
	
	static final String UMENG_EVENT_TIMELINE = "timeline";
	
	static final String UMENG_EVENT_SHOP = "shop";
	
	static final String UMENG_EVENT_TRAVEL_SERVICE = "travel_service";
	
	static final String UMENG_EVENT_CHECK_IN = "check_in";
	
	/**
	 * Each "_out" name pairs with the entry event of the same module above, so new modules add
	 * both names.
	 */
	static final String UMENG_EVENT_HOME_OUT = "home_out";
	
	static final String UMENG_EVENT_FLIGHT_STATE_OUT = "state_out";
	
	static final String UMENG_EVENT_FLIGHT_SCHEDULE_OUT = "schedule_out";
	
	static final String UMENG_EVENT_NEWS_OUT = "new_out";
	
	static final String UMENG_EVENT_HOTEL_OUT = "hotel_out";
	
	static final String UMENG_EVENT_MORE_OUT = "more_out";
	
	static final String UMENG_EVENT_TIMELINE_OUT = "timeline_out";
	
	static final String UMENG_EVENT_SHOP_OUT = "shop_out";
	
	static final String UMENG_EVENT_TRAVEL_SERVICE_OUT = "travel_service_out";
	
	static final String UMENG_EVENT_CHECK_IN_OUT = "check_in_out";
	
	static final String UMENG_EVENT_FLIGHT_DETAIL = "flight_detail";
	/**
	 * 下面是首页统计点击的
	 */
	static final String UMENG_EVENT_SEARCH_FLIGHT = "search_flight";
	
	static final String UMENG_EVENT_FLITER_FLIGHT = "fliter_flight";
	
	static final String UMENG_EVENT_FOLLOW_FLIGHT = "follow_flight";
	
	static final String UMENG_EVENT_SEARCH_SCHEDULE = "search_schedule";
	
	/**
	 * The call center likewise has an entry name and an "_out" name.
	 */
	static final String UMENG_EVENT_CALL_CENTER = "call_center";
	static final String UMENG_EVENT_CALL_CENTER_OUT = "call_center_out";
}
