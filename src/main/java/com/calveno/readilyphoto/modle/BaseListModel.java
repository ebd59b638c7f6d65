package com.calveno.readilyphoto.modle;

/**
 * Reply of the problem-report service with a list: {success, message}.
 */
public class BaseListModel<T> {
	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
