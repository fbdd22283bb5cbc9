/*
 * Executes one AbstractRequest on a freshly built Apache HttpClient and returns its typed
 * response. Each call sets connection and socket timeouts, an optional user agent, and turns off
 * Expect: 100-continue, then sends the request object's HttpUriRequest, rejects any status other
 * than 200, and passes the reply to the request's own IResponseHandler together with the response
 * class and request UUID. The client's connection manager is shut down in a finally block, so no
 * connection outlives the call, whether it returns or throws.
 */
package com.dravalor.client;

import com.dravalor.client.exceptions.ClientException;
import com.dravalor.client.exceptions.ErrorResponse;
import com.dravalor.client.exceptions.WrappedException;
import com.dravalor.client.exceptions.WrongStatusCodeException;
import com.dravalor.client.interfaces.AbstractRequest;
import com.dravalor.client.interfaces.AbstractResponse;
import com.dravalor.client.interfaces.IResponseHandler;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DefaultClient {

	/**
	 * Connection timeout = 3000ms.
	 */
	private static final long TIMEOUT_CONNECTION = 3000;

	/**
	 * Socket timeout = 10000ms.
	 */
	private static final long TIMEOUT_SOCKET = 10000;

	/**
	 * UserAgent for client to be set.
	 */
	private String _userAgent;

	/**
	 * Executes the request.
	 * 
	 * @param request
	 *            the request
	 * @param connectionTimeout
	 *            the timeout in ms until a connection is established
	 * @param socketTimeout
	 *            the default socket timeout in ms
	 * @return the response of the request
	 * @throws ClientException
	 *             signals errors related to connection issues
	 * @throws ErrorResponse
	 *             signals errors related to a wrong response
	 */
	public <T extends AbstractResponse> T request(
			AbstractRequest<T> request,
			long connectionTimeout,
			long socketTimeout)
			throws ClientException, ErrorResponse {

		// Timeouts are cast to int because the parameter API takes int milliseconds.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(
				httpParameters,
				(int) connectionTimeout);
		HttpConnectionParams.setSoTimeout(
				httpParameters,
				(int) socketTimeout);
		DefaultHttpClient httpClient =
				new DefaultHttpClient(httpParameters);

		// With no user agent set, the library's default user agent stays in place.
		if (null != _userAgent) {
			HttpProtocolParams.setUserAgent(
					httpClient.getParams(),
					_userAgent);
		}

		// Request bodies are sent at once instead of waiting for an interim 100 Continue reply.
		HttpProtocolParams.setUseExpectContinue(
				httpClient.getParams(),
				false);

		IResponseHandler handler = request.getResponseHandler();

		UUID requestID = request.getRequestID();

		HttpResponse httpResponse;

		HttpUriRequest httpRequest = request.getHttpRequest();
		try {
			// IOExceptions become WrappedException, a ClientException, so callers only ever see
			// ClientException or ErrorResponse.
			try {
				httpResponse = httpClient.execute(httpRequest);
			} catch (IOException e) {
				throw new WrappedException(e);
			}

			// Any status other than 200, including other 2xx codes, fails with the status line
			// text before the handler reads the body.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new WrongStatusCodeException(httpResponse.getStatusLine().toString());
			}

			// The handler reads the response while the connection is still open; the shutdown in
			// finally runs only after it returns.
			return handler.handleResponse(
					httpResponse,
					request.getResponseType(),
					requestID);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Executes the request.
	 * This request uses the default values of the timeouts.
	 * 
	 * @param request
	 *            the request
	 * @return the response of the request
	 * @throws ClientException
	 *             signals errors related to connection issues
	 * @throws ErrorResponse
	 *             signals errors related to a wrong response
	 */
	public <T extends AbstractResponse> T request(AbstractRequest<T> request) throws ClientException, ErrorResponse {
		// Delegates to the timed overload with the class default timeouts.
		return request(
				request,
				TIMEOUT_CONNECTION,
				TIMEOUT_SOCKET);
	}

	/**
	 * @param userAgent set the useragent tag for the client 
	 */
	public void setUserAgent(final String userAgent) {
		// Affects only requests made after this call; null restores the library default.
		this._userAgent = userAgent;
	}
}
