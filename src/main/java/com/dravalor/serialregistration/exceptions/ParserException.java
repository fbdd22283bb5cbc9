/*
 * Thrown with no message or cause by both registration response handlers when a reply fails to
 * parse.
 */
package com.dravalor.serialregistration.exceptions;

import com.dravalor.client.exceptions.ErrorResponse;

/**
 * The reply of the registration service could not be parsed.
 */
public class ParserException extends ErrorResponse
{
	private static final long serialVersionUID = 3379420373845000146L;
}
