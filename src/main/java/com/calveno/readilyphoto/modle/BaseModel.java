package com.calveno.readilyphoto.modle;

/**
 * Reply of the problem-report service with one object: {success, message, data}.
 */
public class BaseModel<T> {
	private boolean success;
	private String message;
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
