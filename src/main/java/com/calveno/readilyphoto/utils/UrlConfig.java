package com.calveno.readilyphoto.utils;

/**
 * UrlConfig holds the server base address and the relative paths that MyHttpClient appends to it.
 * The address and paths are mutable statics, while the two image keys are final constants.
 */
public class UrlConfig {

	public static String IP = "http://photo.service.example/easyphoto";
	public static String LIST_COMMIT_INFO = "/wap/docheck/getInfoList.html";
	public static String GET_AREA = "/wap/docheck/getArea.html";
	public static String SEND_IMAGE = "/wap/docheck/uploadfilejson.html";
	public static String SEND_COMMIT = "/wap/docheck/commitInfo.html";

	public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
	public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";

}
