/*
 * Base for typed requests: each instance gets a random UUID when constructed and records the
 * response class, while subclasses supply the HTTP request and the handler that parses the reply.
 */
package com.dravalor.client.interfaces;

import java.util.UUID;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class AbstractRequest<T> {

	private Class<T> _responseType;
	private UUID _requestID;

	public AbstractRequest(Class<T> responseType) {
		this._responseType = responseType;
		this._requestID = UUID.randomUUID();
	}

	public UUID getRequestID() {
		return this._requestID;
	}

	public Class<T> getResponseType() {
		return this._responseType;
	}

	public abstract HttpUriRequest getHttpRequest();
	public abstract IResponseHandler getResponseHandler();
}
