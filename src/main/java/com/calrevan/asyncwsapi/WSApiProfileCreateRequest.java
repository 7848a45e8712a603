/*
 * Sends a new profile to the web service as a form-encoded HTTP POST and reads back the profile it
 * created. getHttpRequest copies the Profile's fields into profile[...] form parameters and
 * attaches the base64 photo only when there is one. parseResponse builds a Profile from the JSON
 * reply and treats the create as successful only when that profile has a non-blank token. Any
 * failure leaves the result null and records a WSApiError with the profile-creation message id.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WSApiProfileCreateRequest extends WSApiRequest<Profile> {

	private static final String WS_METHOD_NAME = "/profiles";
	/**
	 * The getters are read only when getHttpRequest runs, so changes made to this profile after
	 * construction but before that call are sent.
	 */
	Profile profile;
	
	public WSApiProfileCreateRequest(Profile profile) {
		this.profile = profile;
	}

	@Override
	protected HttpRequest getHttpRequest() 
	{
		HttpPost httpRequest = null;
		try
		{
			// The URI takes scheme, host, path and fragment, with no query, because all the data
			// goes in the body.
			URI uri = new URI("http", "www.contactbook.example", WS_METHOD_NAME, null);
			
			httpRequest = new HttpPost(uri);
			
			List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
			
			httpParams.add(new BasicNameValuePair("profile[firstname]", profile.getFirstname()));
			httpParams.add(new BasicNameValuePair("profile[personal_email]", profile.getPersonalEmail()));
			// A null or whitespace-only photo, such as "  ", is left out entirely instead of being
			// sent as an empty field.
			if(profile.getPhotoBase64() != null && profile.getPhotoBase64().trim().length() > 0)
			{
				httpParams.add(new BasicNameValuePair("profile[photo_base64]", profile.getPhotoBase64()));
			}
			// The other fields are added without checks. Each key uses the profile[...] form, so a
			// city of Paris is sent as profile%5Bcity%5D=Paris.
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
			
			// UTF-8 is used both to percent-encode the values and as the entity's content
			// encoding, so a non-ASCII letter such as é is sent as %C3%A9.
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(httpParams, "UTF-8");
			ent.setContentEncoding("UTF-8");
		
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
	protected Profile parseResponse(int responseCode, String response) 
	{
		JSONObject    jsonObject    = null;
		Profile profile = null;
		
		try 
		{
			jsonObject = new JSONObject(response);
			profile = new Profile(jsonObject);
			// The token marks a successful create. A reply with no token, or only a blank one,
			// becomes a null result plus a recorded error.
			if(profile == null || profile.getToken() == null || profile.getToken().trim().length() == 0)
			{
				profile = null;
				wsApiError = new WSApiError(responseCode, response, R.string.error_msg_profile_create);
			}
		}
		catch (JSONException e)
		{
			// A body that is not a JSON object also yields a null profile and an error.
			wsApiError = new WSApiError(responseCode, response, R.string.error_msg_profile_create);
		}
		
		return profile;
			
	}
}
