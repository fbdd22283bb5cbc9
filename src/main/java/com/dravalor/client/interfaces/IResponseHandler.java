/*
 * Turns a raw HttpResponse into an instance of the requested response type, given the originating
 * request's UUID, or throws a client or response error.
 */
package com.dravalor.client.interfaces;

import com.dravalor.client.exceptions.ClientException;
import com.dravalor.client.exceptions.ErrorResponse;

import java.util.UUID;

import org.apache.http.HttpResponse;

public interface IResponseHandler {
	<T extends AbstractResponse> T handleResponse(
			HttpResponse httpResponse, 
			Class<T> responseType, 
			UUID requestID) throws ClientException, ErrorResponse;
}
