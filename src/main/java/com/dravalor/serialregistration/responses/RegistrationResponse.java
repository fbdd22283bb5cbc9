/*
 * A read-only wrapper over the parsed registration model. It adds getErrorStatus, which turns the
 * service's error code into a string resource name.
 */
package com.dravalor.serialregistration.responses;

import com.dravalor.client.interfaces.AbstractResponse;
import com.dravalor.serialregistration.models.RegistrationResponseModel;

import java.util.Locale;

/**
 * Reply to the RegistrationRequest: success, or the service's error code.
 */
public class RegistrationResponse extends AbstractResponse
{
	private static final String ERROR_STATUS_PREFIX = "registration_error_";

	private final RegistrationResponseModel model;

	public RegistrationResponse(RegistrationResponseModel model) {
		this.model = model;
	}

	public boolean isSuccess() { return model.isSuccess(); }

	public String getErrorCode() { return model.getErrorCode(); }

	/**
	 * The name of the string resource that describes the error: "registration_error_" followed by
	 * the error code in lower case, any character a resource name can't hold replaced by "_";
	 * "registration_error_unknown" without a code.
	 */
	public String getErrorStatus() {
		String code = getErrorCode();
		if (code == null || code.trim().length() == 0)
			return ERROR_STATUS_PREFIX + "unknown";
		// Example: " Serial-Used " becomes "registration_error_serial_used". Locale.US keeps the
		// lower-casing independent of the device language.
		return ERROR_STATUS_PREFIX + code.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
	}
}
