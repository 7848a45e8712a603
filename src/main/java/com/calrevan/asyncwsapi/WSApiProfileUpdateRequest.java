/*
 * Sends a profile's current fields to the web service as an HTTP PUT on that profile's own path,
 * which is keyed by its token. getHttpRequest form-encodes the fields as profile[...] parameters.
 * The photo and its content type are sent only together, and only when a photo is present.
 * parseResponse never returns data; it records a WSApiError with the profile-update message id
 * whenever the reply is not an empty JSON object.
 */
package com.calrevan.asyncwsapi;

import com.calrevan.R;
import com.calrevan.model.Profile;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because parseResponse always returns null, a success can be told apart from a failure only by
 * whether an error was recorded.
 */
public class WSApiProfileUpdateRequest extends WSApiRequest<Void> {

	private static final String WS_METHOD_NAME = "/profiles";
	/**
	 * The profile's token names the resource path and is also sent again in the body as
	 * profile[token].
	 */
	Profile profile;
	
	public WSApiProfileUpdateRequest(Profile profile) {
		this.profile = profile;
	}

	@Override
	protected HttpRequest getHttpRequest() 
	{
		HttpPut httpRequest = null;
		try
		{
			// A token abc gives the path /profiles/abc. This URI constructor percent-quotes any
			// characters that are not allowed in a path.
			URI uri = new URI("http", "www.contactbook.example", WS_METHOD_NAME + "/" + profile.getToken(), null);
			
			httpRequest = new HttpPut(uri);
			
			List<NameValuePair> httpParams = new ArrayList<NameValuePair>();

			httpParams.add(new BasicNameValuePair("profile[firstname]", profile.getFirstname()));
			httpParams.add(new BasicNameValuePair("profile[personal_email]", profile.getPersonalEmail()));
			// A null or whitespace-only photo leaves out both the photo and its content type, so
			// they are never sent one without the other.
			if(profile.getPhotoBase64() != null && profile.getPhotoBase64().trim().length() > 0)
			{
				httpParams.add(new BasicNameValuePair("profile[photo_base64]", profile.getPhotoBase64()));
				httpParams.add(new BasicNameValuePair("profile[photo_content_type]", profile.getPhotoContentType()));
			}
			// The other fields are added without checks, each under its profile[...] key.
			httpParams.add(new BasicNameValuePair("profile[company]", profile.getCompany()));
			httpParams.add(new BasicNameValuePair("profile[address]", profile.getAddress()));
			httpParams.add(new BasicNameValuePair("profile[city]", profile.getCity()));
			httpParams.add(new BasicNameValuePair("profile[zip]", profile.getZip()));
			httpParams.add(new BasicNameValuePair("profile[title]", profile.getTitle()));
			httpParams.add(new BasicNameValuePair("profile[lastname]", profile.getLastname()));
			httpParams.add(new BasicNameValuePair("profile[mobile_phone]", profile.getMobilePhone()));
			httpParams.add(new BasicNameValuePair("profile[home_phone]", profile.getHomePhone()));
			httpParams.add(new BasicNameValuePair("profile[work_phone]", profile.getWorkPhone()));
			httpParams.add(new BasicNameValuePair("profile[work_email]", profile.getWorkEmail()));
			httpParams.add(new BasicNameValuePair("profile[fax]", profile.getFax()));
			httpParams.add(new BasicNameValuePair("profile[qrcode]", profile.getQrcode()));
			httpParams.add(new BasicNameValuePair("profile[personal_email]", profile.getPersonalEmail()));
			httpParams.add(new BasicNameValuePair("profile[state]", profile.getState()));
			httpParams.add(new BasicNameValuePair("profile[twitter_id]", profile.getTwitterId()));
			httpParams.add(new BasicNameValuePair("profile[facebook_id]", profile.getFacebookId()));
			httpParams.add(new BasicNameValuePair("profile[linkedin_id]", profile.getLinkedinId()));
			httpParams.add(new BasicNameValuePair("profile[token]", profile.getToken()));
			httpParams.add(new BasicNameValuePair("profile[job_title]", profile.getJobTitle()));
			httpParams.add(new BasicNameValuePair("profile[url]", profile.getUrl()));
			httpParams.add(new BasicNameValuePair("profile[im_handle]", profile.getImHandle()));
			httpParams.add(new BasicNameValuePair("profile[im_type]", profile.getImType()));
			httpParams.add(new BasicNameValuePair("profile[updated_at]", profile.getUpdatedAt()));	
			
			// The values are percent-encoded as UTF-8, so a non-ASCII letter such as é is sent as
			// %C3%A9.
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
	protected Void parseResponse(int responseCode, String response) 
	{
		JSONObject    jsonObject    = null;
		
		try 
		{
			// A body that is not a JSON object throws here and is handled in the catch below. For
			// example, "{}" records no error, while {"errors":["x"]} has one key and records one.
			jsonObject = new JSONObject(response);
			// a successful update answers with an empty JSON object
			if(jsonObject.length() != 0)
				wsApiError = new WSApiError(responseCode, response, R.string.error_msg_profile_update);
		}
		catch (JSONException e)
		{
			// A body that is not JSON at all counts as a failed update, with the same message id.
			wsApiError = new WSApiError(responseCode, response, R.string.error_msg_profile_update);
		}
		
		// The Void result is always null; the outcome is carried only by wsApiError.
		return null;
			
	}
}
