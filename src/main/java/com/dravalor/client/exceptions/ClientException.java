/*
 * A checked exception with the four standard constructors, so callers must catch or declare it;
 * the fixed serialVersionUID keeps serialized forms of this class compatible.
 */
package com.dravalor.client.exceptions;

/**
 * Signals an error of the client itself: no connection, a wrong status code or an unusable reply.
 */
public class ClientException extends Exception {

	private static final long serialVersionUID = 4163312480237410617L;

	public ClientException() {
	}

	public ClientException(String message) {
		super(message);
	}

	public ClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public ClientException(Throwable cause) {
		super(cause);
	}
}
