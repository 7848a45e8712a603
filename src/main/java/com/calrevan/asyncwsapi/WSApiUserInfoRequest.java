/*
 * Fetches the logged-in user's data with a GET to /user and returns the response body unparsed.
 * The parent task adds Basic auth, since needsAuthentication is not overridden here, and default
 * headers, executes the request and passes the body to parseResponse.
 */
package com.calrevan.asyncwsapi;

import com.calrevan.R;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;

/*
/user
obtiene los datos del usuario como texto
*/

public class WSApiUserInfoRequest extends WSApiRequest<String> {
	
	private static final String WS_METHOD_NAME = "/user";

	@Override
	protected HttpRequest getHttpRequest() {
		HttpRequest httpRequest=null;
		try {
			 URI uri = new URI("http", "www.service.example", WS_METHOD_NAME, null);
			 httpRequest = new HttpGet(uri);
		} catch (URISyntaxException e) {
			
		}
		return httpRequest;
	}

	@Override
	protected String parseResponse(int responseCode, String serverResponse) {
		// A null or whitespace-only body yields null and stores a WSApiError, so callers check
		// hasWsApiError().
		String userdata = null;
		if(serverResponse!=null && serverResponse.trim().length()>0)
			userdata=serverResponse;
		else
			wsApiError = new WSApiError(responseCode,serverResponse,R.string.error_msg_user_info);
		
		return userdata;
	}
}
