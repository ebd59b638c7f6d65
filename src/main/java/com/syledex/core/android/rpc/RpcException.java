package com.syledex.core.android.rpc;

/**
 * An exception the back end answered with: the message is its name (such as
 * "InvalidPasswordException"), the description its text.
 */
public class RpcException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String description;

	public RpcException(String exception, String description) {
		super(exception);
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
