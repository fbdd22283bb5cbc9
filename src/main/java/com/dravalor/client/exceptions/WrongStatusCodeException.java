/*
 * Client exception raised when an HTTP response status is not 200; DefaultClient builds it from
 * the status line text. Every constructor only forwards the message and cause to ClientException.
 */
package com.dravalor.client.exceptions;

public class WrongStatusCodeException extends ClientException {

	private static final long serialVersionUID = -5264145156819496416L;

	/** constructor. */
	public WrongStatusCodeException() {
	}

	/** constructor.
	 * @param message The detail message
	 * @param cause throwable
	 */
	public WrongStatusCodeException(String message, Throwable cause) {
		super(message, cause);
	}

	/** constructor.
	 * @param message The detail message
	 */
	public WrongStatusCodeException(String message) {
		super(message);
	}

	/** constructor.
	 * @param cause throwable
	 */
	public WrongStatusCodeException(final Throwable cause) {
		super(cause);
	}

}
