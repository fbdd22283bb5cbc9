/*
 * Base for parsed responses, which carry the UUID of the request they answer, set through
 * setRequestID.
 */
package com.dravalor.client.interfaces;

import java.util.UUID;

public abstract class AbstractResponse {
	
	private UUID _requestID;
	
	public void setRequestID(UUID requestID) {
		this._requestID = requestID;
	}
	public UUID getRequestID() {
		return this._requestID;
	}

	@Override
	public String toString() {
		return "AbstractResponse [_requestID=" + _requestID + "]";
	}
}
