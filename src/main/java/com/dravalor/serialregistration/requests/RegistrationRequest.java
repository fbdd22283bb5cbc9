/*
 * Builds the registration POST. It picks access credentials by test mode and fills a
 * RegistrationRequestModel. It writes an XML declaration and a DOCTYPE ahead of the serialized
 * model and sends that text as the body, with an Accept header for XML.
 * RegistrationResponseHandler parses the reply.
 */
package com.dravalor.serialregistration.requests;

import com.dravalor.client.interfaces.AbstractRequest;
import com.dravalor.client.interfaces.IResponseHandler;
import com.dravalor.serialregistration.MXSerialRegistration;
import com.dravalor.serialregistration.models.RegistrationRequestModel;
import com.dravalor.serialregistration.responsehandler.RegistrationResponseHandler;
import com.dravalor.serialregistration.responses.RegistrationResponse;

import java.io.ByteArrayOutputStream;
import java.util.AbstractMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistrationRequest extends AbstractRequest<RegistrationResponse>
{
	private static final Logger log = LoggerFactory.getLogger(RegistrationRequest.class.getSimpleName());

	private String url;
	private String email;
	private String serial;
	private String shortname;
	private String country;
	private String charge;
	private String phash;
	private AbstractMap.SimpleEntry<String, String> accessParams;
	private String user;
	private String pass;
	private boolean testMode = false;

	// constructors
	public RegistrationRequest(String url, String email, String serial, String shortname, String phash, String charge, String country) {
		super(RegistrationResponse.class);
		this.url = url;
		this.email = email;
		this.serial = serial;
		this.shortname = shortname;
		this.phash = phash;
		this.charge = charge;
		// A null country falls back to API_COUNTRY, so the six-argument constructor always sends
		// that code.
		this.country = country == null ? MXSerialRegistration.API_COUNTRY : country;
	}
	public RegistrationRequest(String url, String email, String serial, String shortname, String phash, String charge) {
		this(url, email, serial, shortname, phash, charge, null);
	}

	// setters
	public void setTestMode(boolean mode) { testMode = mode; }

	@Override
	public HttpUriRequest getHttpRequest() {

		// Credentials are read on every call, so changes made to accessMap after construction
		// still take effect.
		accessParams = !testMode
				? MXSerialRegistration.accessMap.get("dravalor")
				: MXSerialRegistration.accessMap.get("dravalor_test");

		user = accessParams.getKey();
		pass = accessParams.getValue();

		//
		// init vars
		Serializer serializer = new Persister();
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		//
		// create request object
		RegistrationRequestModel requestModel = new RegistrationRequestModel(email, serial, shortname, phash, charge, country, user, pass);

		//
		// test mode uses plain http
		if (testMode)
			url = url.replace("https://", "http://");

		if (MXSerialRegistration.debugMode)
			log.error(url);

		final HttpPost target = new HttpPost(url);
		target.addHeader("Accept", "text/xml");

		// The declaration and DOCTYPE bytes go into the stream before the serializer writes the
		// extservices element, and the order of these writes fixes their order in the document.
		String xmlLine1 = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n";
		String xmlLine2 = "<!DOCTYPE extservices SYSTEM \"product/request_check_free_bundle_product_legitimation_10.dtd\">";
		try {
			byteStream.write(xmlLine1.getBytes());
			byteStream.write(xmlLine2.getBytes());
			serializer.write(requestModel, byteStream);
			String request = byteStream.toString();
			StringEntity requestBody = new StringEntity(request);
			target.setEntity( requestBody);
			// The logged copy masks the access_pass content with ***, so the hashed password is
			// not written to the log here.
			if (MXSerialRegistration.debugMode)
				log.error(request.replaceAll("<access_pass>[^<]*</access_pass>", "<access_pass>***</access_pass>"));
		} catch (Exception e) {
			// Any failure while building the body is only logged, and the POST is still returned,
			// without an entity.
			log.error(e.getMessage());
		}
		return target;
	}

	@Override
	public IResponseHandler getResponseHandler() {
		return new RegistrationResponseHandler();
	}
}
