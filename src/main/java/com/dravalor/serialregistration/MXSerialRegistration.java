/*
 * Runs a two-step serial registration against a remote service. A redirect lookup supplies the
 * endpoint, then a registration POST carrying the user's data is sent through one shared static
 * client. The instance holds the inputs, which come from the constructors or setters. After
 * doRegistration it also holds the outcome in success, errorCode and errorStatus, which callers
 * read through the getters. The endpoint found by the lookup is kept in url, so later calls on the
 * same instance skip the lookup. RegistrationRequest reads the static accessMap and debugMode when
 * it builds each request.
 */
package com.dravalor.serialregistration;

import com.dravalor.client.DefaultClient;
import com.dravalor.client.exceptions.ClientException;
import com.dravalor.client.exceptions.ErrorResponse;
import com.dravalor.client.exceptions.WrappedException;
import com.dravalor.serialregistration.exceptions.NetworkException;
import com.dravalor.serialregistration.exceptions.ParserException;
import com.dravalor.serialregistration.exceptions.RegistrationError;
import com.dravalor.serialregistration.requests.RedirectRequest;
import com.dravalor.serialregistration.requests.RegistrationRequest;
import com.dravalor.serialregistration.responses.RedirectResponse;
import com.dravalor.serialregistration.responses.RegistrationResponse;

import java.util.AbstractMap;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class MXSerialRegistration {	
	public static final String API_TEST_URL = "http://staging.vendor.example/user/client_redirects/service_api/extservices.php";
	public static final String API_URL = "https://www.vendor.example/user/client_redirects/service_api/extservices.php";
	public static final String API_COUNTRY = "II";

	/**
	 * Access user and key per mode. RegistrationRequest looks up exactly "dravalor" and "dravalor_test",
	 * so renaming either key breaks request building.
	 */
	public static HashMap<String, AbstractMap.SimpleEntry<String, String>> accessMap =
			new HashMap<String, AbstractMap.SimpleEntry<String, String>>();
	/**
	 * Static, so setDebugMode on any instance turns on request logging in RegistrationRequest for
	 * every instance.
	 */
	public static boolean debugMode = false;
	static {
		//
		// access parameters (user, key) per mode
		accessMap.put("dravalor", new AbstractMap.SimpleEntry<String, String>("ACCESS_USER_PLACEHOLDER", "ACCESS_KEY_PLACEHOLDER"));
		accessMap.put("dravalor_test", new AbstractMap.SimpleEntry<String, String>("ACCESS_USER_PLACEHOLDER", "TEST_ACCESS_KEY_PLACEHOLDER"));
	}

	private static final Logger log = LoggerFactory.getLogger(MXSerialRegistration.class.getSimpleName());
	/**
	 * One client is shared by every instance that calls doRegistration.
	 */
	private static final DefaultClient client = new DefaultClient();
	private String url;
	private boolean testMode = false;
	private boolean success = false;
	private String errorCode = "";
	/**
	 * These defaults stay in place when registration succeeds, and they are what is reported for
	 * any failure that sets nothing more specific.
	 */
	private String errorStatus = "registration_error_unknown";
	private String email;
	private String serial;
	private String shortname;
	private String phash;
	private String charge;

	public MXSerialRegistration(String email, String serial, String shortname, String phash, String charge) {
		this.email = email;
		this.serial = serial;
		this.shortname = shortname;
		this.phash = phash;
		this.charge = charge;
	}
	/**
	 * Delegates through the four-argument constructor, so every field, charge included, starts
	 * null.
	 */
	public MXSerialRegistration() { this(null, null, null, null); }
	public MXSerialRegistration(String email, String serial, String shortname, String phash) {
		this(email, serial, shortname, phash, null);
	}

	public void doRegistration() throws ClientException, ErrorResponse {
		// A url under five characters, such as an empty string, counts as missing and triggers the
		// redirect lookup. A longer one is reused as is.
		if (url == null || url.length() < 5) {
			//
			// get redirect url
			//
			RedirectRequest req = new RedirectRequest();
			req.setTestMode(testMode);
			RedirectResponse resp;
			try {
				resp = client.request(req);
			} catch (ParserException e) {
				// errorStatus is set before each throw so that getErrorStatus still reports the
				// kind of failure after the caller catches the exception.
				errorStatus = "registration_error_internal";
				throw new ParserException();
			} catch (WrappedException e) {
				errorStatus = "registration_error_network";
				throw new NetworkException(e);
			}
			url = resp.getUrl();
		}

		//
		// do registration
		//
		RegistrationRequest req = new RegistrationRequest(url, email, serial, shortname, phash, charge);
		req.setTestMode(testMode);
		RegistrationResponse resp;
		try {
			resp = client.request(req);
		} catch (ParserException e) {
			errorStatus = "registration_error_internal";
			throw new ParserException();
		} catch (WrappedException e) {
			errorStatus = "registration_error_network";
			throw new NetworkException(e);
		}

		// success is written only after a parsed response arrives. On a network or parse error it
		// keeps its previous value.
		success = resp.isSuccess();

		if (! success) {
			errorCode = resp.getErrorCode();
			errorStatus = resp.getErrorStatus();
			log.error("Error During Registration - ErrorCode: " + errorCode + ", ErrorStatus: " + errorStatus);
			// Failure is reported both by the exception and through getErrorCode and
			// getErrorStatus, which now hold the server's values.
			throw new RegistrationError(errorCode, errorStatus);
		}
	}

	public String getErrorCode() { return errorCode; }
	public String getErrorStatus() { return errorStatus; }
	public boolean isSuccess() { return success; }

	public void setCharge(String charge) { this.charge = charge; }
	public void setEmail(String email) { this.email = email; }
	public void setPhash(String phash) { this.phash = phash; }
	public void setSerial(String serial) { this.serial = serial; }
	public void setShortname(String shortname) { this.shortname = shortname; }
	/**
	 * Copied into each request when doRegistration runs. Changing it after a url has been stored
	 * does not fetch a new endpoint.
	 */
	public void setTestMode(boolean testMode) { this.testMode = testMode; }
	public void setDebugMode(boolean mode) { debugMode = mode; }
}
