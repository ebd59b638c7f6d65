/*
 * Holds the server endpoints as mutable static fields that are read where requests are built, so
 * reassigning one redirects later requests.
 */
package cn.com.ixdato.travel.service;

/**
 * 服务端地址（运行时可改：启动与测试把它们指向本机的替代服务器）
 */
public class Urls {

	/** 应用后台 */
	public static String API_HOST = "http://203.0.113.1";

	/** 图片、语音等文件 */
	public static String IMG_URL = "http://203.0.113.1";

	/** Wi-Fi 认证开放接口 */
	public static String PRIRARIX_API = "http://203.0.113.1/wmc/open/api";

	/** 航班动态推送的 MQTT 代理 */
	public static String MQTT_HOST = "203.0.113.1";

	/**
	 * 1883 is the standard port for unencrypted MQTT.
	 */
	public static int MQTT_PORT = 1883;
}
