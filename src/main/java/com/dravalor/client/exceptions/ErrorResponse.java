/*
 * Checked exception for errors in a response; it carries no extra state.
 */
package com.dravalor.client.exceptions;

public class ErrorResponse extends Exception {

	private static final long serialVersionUID = -1368883523465870220L;

}
