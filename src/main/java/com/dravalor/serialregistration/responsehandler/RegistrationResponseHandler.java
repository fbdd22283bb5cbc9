/*
 * Turns the HTTP reply to a registration request into a RegistrationResponse. The body is read as
 * XML into a RegistrationResponseModel, which is wrapped and stamped with the request id before
 * being returned as the requested type.
 */
package com.dravalor.serialregistration.responsehandler;

import com.dravalor.android.utilities.InternetUtilities;
import com.dravalor.client.exceptions.ClientException;
import com.dravalor.client.exceptions.ErrorResponse;
import com.dravalor.client.interfaces.AbstractResponse;
import com.dravalor.client.interfaces.IResponseHandler;
import com.dravalor.serialregistration.exceptions.ParserException;
import com.dravalor.serialregistration.models.RegistrationResponseModel;
import com.dravalor.serialregistration.responses.RegistrationResponse;

import java.util.UUID;

import org.apache.http.HttpResponse;
import org.simpleframework.xml.core.Persister;

/**
 * Reads the extservices reply of a RegistrationRequest; a reply that doesn't parse is a
 * ParserException.
 */
public class RegistrationResponseHandler implements IResponseHandler
{
	@Override
	public <T extends AbstractResponse> T handleResponse(HttpResponse httpResponse, Class<T> responseType, UUID requestID)
			throws ClientException, ErrorResponse {
		RegistrationResponseModel model;
		try {
			// Non-strict read, so undeclared elements are ignored. A failure, whether reading the
			// stream or the XML, is reported as a ParserException without its cause.
			model = new Persister().read(RegistrationResponseModel.class, InternetUtilities.getEncodeMatchingInputStream(httpResponse), false);
		} catch (Exception e) {
			throw new ParserException();
		}
		RegistrationResponse response = new RegistrationResponse(model);
		response.setRequestID(requestID);
		// Class.cast throws ClassCastException unless responseType is RegistrationResponse or a
		// supertype of it.
		return responseType.cast(response);
	}
}
