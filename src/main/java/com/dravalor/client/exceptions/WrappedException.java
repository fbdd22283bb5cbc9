/*
 * Client exception holding a transport-layer exception, which callers retrieve with getException.
 */
package com.dravalor.client.exceptions;

public class WrappedException extends ClientException {

	private static final long serialVersionUID = -1408529322629484805L;
	private Exception _exception;
	
	public WrappedException(Exception exception) {
		this._exception = exception;
	}
	
	public Exception getException() {
		return this._exception;
	}

}
