package com.syledex.push.android;

public interface Constants {

	public final static String API_SCHEMA = "http://push.example/api";

	/**
	 * Fallback host used when the manifest sets no EWPUSH_PUSH_HOST meta-data.
	 */
	public final static String PUSH_HOST = "push.example";
}
