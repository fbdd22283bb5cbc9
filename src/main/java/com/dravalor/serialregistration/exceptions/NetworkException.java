/*
 * Hands the original exception to the ClientException constructor when the registration service
 * cannot be reached.
 */
package com.dravalor.serialregistration.exceptions;

import com.dravalor.client.exceptions.ClientException;

/**
 * The registration service could not be reached.
 */
public class NetworkException extends ClientException
{
	private static final long serialVersionUID = -2751290486356720148L;

	public NetworkException(Exception exception) {
		super(exception);
	}
}
