/*
 * Signals a registration failure and carries the server's error code and status, plus an optional
 * exception that the two-argument constructor leaves null.
 */
package com.dravalor.serialregistration.exceptions;

import com.dravalor.client.exceptions.ErrorResponse;

public class RegistrationError extends ErrorResponse
{
	private static final long serialVersionUID = -7112413684163927985L;

	private String errorCode;
	private String errorStatus;
	private Exception exception;

	/**
	 * The exception is kept in its own field and is returned by getException.
	 */
	public RegistrationError(Exception exception, String errorCode, String errorStatus) {
		this.exception = exception;
		this.errorCode = errorCode;
		this.errorStatus = errorStatus;
	}
	public RegistrationError(String errorCode, String errorStatus) {
		this(null, errorCode, errorStatus);
	}

	public String getErrorCode() { return errorCode; }
	public String getErrorStatus() { return errorStatus; }
	public Exception getException() { return exception; }
}
