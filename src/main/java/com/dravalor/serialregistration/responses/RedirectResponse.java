/*
 * A read-only wrapper over the parsed redirect model; getUrl passes the model's value through
 * unchanged, null included.
 */
package com.dravalor.serialregistration.responses;

import com.dravalor.client.interfaces.AbstractResponse;
import com.dravalor.serialregistration.models.RedirectResponseModel;

/**
 * Reply to the RedirectRequest: the URL the registration is posted to.
 */
public class RedirectResponse extends AbstractResponse
{
	private final RedirectResponseModel model;

	public RedirectResponse(RedirectResponseModel model) {
		this.model = model;
	}

	public String getUrl() { return model.getUrl(); }
}
