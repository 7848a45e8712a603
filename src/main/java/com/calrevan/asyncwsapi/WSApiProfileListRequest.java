/*
 * Fetches several profiles at once with an HTTP GET, then parses the JSON array reply into a list
 * of Profile. The "tokens" query parameter joins the given tokens with '|', and it is left out
 * when there are no tokens. On a parse failure the method returns null instead of a list and
 * records a WSApiError with the profile-list message id. An empty reply array gives an empty list.
 */
package com.calrevan.asyncwsapi;

import com.calrevan.R;
import com.calrevan.model.Profile;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;

public class WSApiProfileListRequest extends WSApiRequest<List<Profile>> {

	
	private static final String PARAM_TOKENS = "tokens";
	private static final char TOKEN_SEP = '|';
	private static final String WS_METHOD_NAME = "/profiles";	
	
	private String[] tokens;
	
	
	public WSApiProfileListRequest(String[] tokens) {
		this.tokens = tokens;
	}

	@Override
	protected HttpRequest getHttpRequest() 
	{
		HttpGet httpRequest = null;
		try
		{
			String paramString = null;
			// A null or empty array leaves paramString null, so the URI has no query and targets
			// /profiles alone.
			if(tokens != null && tokens.length != 0)
			{
				StringBuffer tokensBuffer = new StringBuffer();
				for (int i=0; i<tokens.length; i++)
				{
					// Tokens {"a","b"} build "a|b|". This is trimmed to "a|b" below and then
					// encoded as tokens=a%7Cb.
					tokensBuffer.append(tokens[i]).append(TOKEN_SEP);
				}
				// drop the trailing separator
				tokensBuffer.setLength(tokensBuffer.length()-1);
				
				List<NameValuePair> httpParams = new ArrayList<NameValuePair>(); 
				httpParams.add(new BasicNameValuePair(PARAM_TOKENS, tokensBuffer.toString()));
				
				paramString = URLEncodedUtils.format(httpParams, HTTP.UTF_8);
			}
			URI uri = new URI("http", "www.contactbook.example", WS_METHOD_NAME, paramString, null);
			
			httpRequest = new HttpGet(uri);
		}
		catch (URISyntaxException e)
		{
			
		}
		return httpRequest;
	}

	@Override
	protected List<Profile> parseResponse(int responseCode, String response) 
	{
		JSONArray jsonArray = null;
		
		try 
		{
			jsonArray = new JSONArray(response);
			List<Profile> profiles = new ArrayList<Profile>();
			for (int i=0; i<jsonArray.length(); i++) 
			{
				// optJSONObject gives null for an element that is not a JSON object, and that null
				// is passed to Profile as it is.
				Profile profile = new Profile(jsonArray.optJSONObject(i));
				profiles.add(profile);
			}
			return profiles;
		}
		catch (JSONException e)
		{
			wsApiError = new WSApiError(responseCode, response, R.string.error_msg_profile_list);
		}
		 catch (Exception e) {
			 wsApiError = new WSApiError(responseCode, response, R.string.error_msg_profile_list);
		}
		
		// Reached only after one of the catches has recorded an error.
		return null;
			
	}
}
