package com.syledex.push.android;

public class Constants {

	public static String API_SCHEMA = "http://push.example/api";

	/**
	 * Fallback host used when the manifest sets no EWPUSH_PUSH_HOST meta-data.
	 */
	public static String PUSH_HOST = "push.example";

	/**
	 * Fallback port used when the manifest sets no EWPUSH_PUSH_PORT meta-data.
	 */
	public static int PUSH_PORT = 5222;
}
