/*
 * Reads the response element's id, version and status attributes and an optional nested error
 * element. A status of exactly "0" means success, and getErrorCode then returns null. Any other
 * status makes getErrorCode return the error element's id.
 */
package com.dravalor.serialregistration.models;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@SuppressWarnings("unused")
@Root(name="extservices")
public class RegistrationResponseModel implements Serializable
{
	@Attribute
	@Path("response/")
	private String id;

	@Attribute
	@Path("response/")
	private String version;

	@Attribute
	@Path("response/")
	private String status;

	@Element(required=false)
	@Path("response/")
	private RegistrationErrorModel error;

	public String getErrorCode() { return isSuccess() ? null : error.getErrorCode(); }
	public String getStatus() { return status; }
	public Boolean isSuccess() { return status.equals("0"); }
}
