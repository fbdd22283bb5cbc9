/*
 * Describes the registration request XML: an extservices root holding one request element with
 * fixed id and version attributes. That element has eight child elements, written in the order the
 * Order annotation lists, starting with access_user and access_pass. The constructor replaces each
 * null input with an empty string, so every element is written even when a value is absent, and it
 * replaces the password with its hash.
 */
package com.dravalor.serialregistration.models;

import com.dravalor.serialregistration.utils.MD5Builder;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@SuppressWarnings("unused")
@Root(name="extservices")
@Order(elements = { "request/access_user", "request/access_pass", "request/shortname", "request/country", "request/charge", "request/serial", "request/email", "request/phash" })
public class RegistrationRequestModel implements Serializable
{
	@Attribute
	@Path("request/")
	private String id = "check_free_bundle_product_legitimation";

	@Attribute
	@Path("request/")
	private String version = "1.0";

	@Element
	@Path("request/")
	private String email;

	@Element
	@Path("request/")
	private String serial;

	@Element
	@Path("request/")
	private String shortname;

	@Element
	@Path("request/")
	private String country;

	@Element
	@Path("request/")
	private String charge;

	@Element
	@Path("request/")
	private String phash;

	@Element(name="access_user")
	@Path("request/")
	private String user;

	@Element(name="access_pass")
	@Path("request/")
	private String pass;

	public RegistrationRequestModel(String email, String serial, String shortname, String phash, String charge, String country, String user, String pass) {
		this.email = (email == null ? "" : email);
		this.serial = (serial == null ? "" : serial);
		this.shortname = (shortname == null ? "" : shortname);
		this.country = (country == null ? "" : country);
		this.charge = (charge == null ? "" : charge);
		this.phash = (phash == null ? "" : phash);
		this.user = (user == null ? "" : user);
		// A null password stays an empty string and is not hashed. Any other value, including an
		// empty string, goes through MD5Builder's hashString.
		this.pass = (pass != null ?  MD5Builder.getInstance().hashString(pass) : "");
	}
}
