/*
 * Builds an HTTP POST that asks the web service to create a contact for a profile token, and turns
 * the JSON reply into a Contact. getHttpRequest form-encodes the token as the only body field.
 * parseResponse accepts the reply only when it yields a contact with a non-blank id. Otherwise it
 * leaves the result null and records a WSApiError carrying the contact-creation message id.
 */
package com.calrevan.asyncwsapi;

import com.calrevan.R;
import com.calrevan.model.Contact;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class WSApiContactCreateRequest extends WSApiRequest<Contact> {

	private static final String WS_METHOD_NAME = "/contacts";
	private String profileToken;
	
	public WSApiContactCreateRequest(String profileToken) {
		this.profileToken = profileToken;
	}

	@Override
	protected HttpRequest getHttpRequest() 
	{
		HttpPost httpRequest = null;
		try
		{
			// This URI form takes scheme, host, path and fragment; here "http" fills the scheme
			// slot.
			URI uri = new URI("http", "www.contactbook.example", WS_METHOD_NAME, null);
			
			httpRequest = new HttpPost(uri);
			
			List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
			
			// The token goes in the body as contact[profile_token], so a token t1 is sent as
			// contact%5Bprofile_token%5D=t1.
			httpParams.add(new BasicNameValuePair("contact[profile_token]", profileToken));
			
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(httpParams, HTTP.UTF_8);
			
			httpRequest.setEntity(ent);
		}
		catch (URISyntaxException e)
		{
			// A bad URI or an unsupported charset makes the method return null instead of a
			// request.
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return httpRequest;
	}

	@Override
	protected Contact parseResponse(int responseCode, String response) 
	{
		JSONObject    jsonObject    = null;
		Contact contact = null;
		
		try 
		{
			jsonObject = new JSONObject(response);
			contact = new Contact(jsonObject);
			// A reply that is valid JSON but has no id, or only a blank one such as {"id":" "},
			// counts as a failed create.
			if(contact == null || contact.getId() == null || contact.getId().trim().length() == 0)
			{
				contact = null;
				wsApiError = new WSApiError(responseCode, response, R.string.error_msg_contact_create);
			}
		}
		catch (JSONException e)
		{
			// A body that is not a JSON object leaves the contact null and records the same error.
			wsApiError = new WSApiError(responseCode, response, R.string.error_msg_contact_create);
		}
		
		return contact;
			
	}
}
