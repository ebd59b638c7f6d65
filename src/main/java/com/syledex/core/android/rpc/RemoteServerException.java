package com.syledex.core.android.rpc;

/**
 * The back end could not be reached or gave no usable answer (an HTTP error or an unreadable reply).
 */
public class RemoteServerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RemoteServerException(String message) {
		super(message);
	}

	public RemoteServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
