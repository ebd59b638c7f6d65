package com.syledex.core.android.lang;

/**
 * An unchecked error of the program itself (a missing setting, a failed system call).
 */
public class SystemException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SystemException(String message) {
		super(message);
	}

	public SystemException(Exception cause) {
		super(cause);
	}
}
