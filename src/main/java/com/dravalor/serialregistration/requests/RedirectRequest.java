package com.dravalor.serialregistration.requests;

import com.dravalor.client.interfaces.AbstractRequest;
import com.dravalor.client.interfaces.IResponseHandler;
import com.dravalor.serialregistration.MXSerialRegistration;
import com.dravalor.serialregistration.responsehandler.RedirectResponseHandler;
import com.dravalor.serialregistration.responses.RedirectResponse;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * GET to the fixed service endpoint that supplies the URL the registration is posted to.
 */
public class RedirectRequest extends AbstractRequest<RedirectResponse>
{
	private boolean testMode = false;

	public RedirectRequest() {
		super(RedirectResponse.class);
	}

	public void setTestMode(boolean mode) { testMode = mode; }

	@Override
	public HttpUriRequest getHttpRequest() {
		// Test mode selects the staging endpoint over plain http; otherwise the production https
		// endpoint is used. The system property "serialregistration.api.url" replaces either
		// (e.g. with the licence server stand-in on this machine).
		final String url = System.getProperty("serialregistration.api.url", testMode 
				? MXSerialRegistration.API_TEST_URL
				: MXSerialRegistration.API_URL); 
		final HttpGet target = new HttpGet(url);
		// Asks for XML, the format the response models map.
		target.addHeader("Accept", "text/xml");
		return target;
	}

	@Override
	public IResponseHandler getResponseHandler() {
		return new RedirectResponseHandler();
	}

}
