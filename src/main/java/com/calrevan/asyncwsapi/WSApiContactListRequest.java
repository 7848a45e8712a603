/*
 * Fetches one page of contacts with an HTTP GET and turns the paged JSON reply into a
 * PaginableModel of Contact. getHttpRequest puts the page number into the query string of the
 * contacts path. parseResponse first copies the paging counters, then builds one Contact, with its
 * nested Profile, for each object in the "items" array. On a parse failure it records a WSApiError
 * with the contact-list message id, but still returns the model with whatever was filled in before
 * the failure.
 */
package com.calrevan.asyncwsapi;

import com.calrevan.R;
import com.calrevan.model.Contact;
import com.calrevan.model.PaginableModel;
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
import org.json.JSONObject;

public class WSApiContactListRequest extends WSApiRequest<PaginableModel<Contact>> {

	
	private static final String PARAM_PAGENUMBER = "page";
	private static final String WS_METHOD_NAME = "/contacts";
	/**
	 * The page number is sent as given; no range check is made here.
	 */
	int pageNumber;
	
	
	public WSApiContactListRequest(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	protected String getWsMethodName() {
		return WS_METHOD_NAME;
	}
	
	@Override
	protected HttpRequest getHttpRequest() 
	{
		HttpGet httpRequest = null;
		try
		{
			List<NameValuePair> httpParams = new ArrayList<NameValuePair>(); 
			httpParams.add(new BasicNameValuePair(PARAM_PAGENUMBER, String.valueOf(pageNumber)));
			
			String paramString = URLEncodedUtils.format(httpParams, HTTP.UTF_8);
			// Here "http" fills the scheme slot and paramString is the query, e.g. "page=2" for
			// pageNumber 2.
			URI uri = new URI("http", "www.contactbook.example", WS_METHOD_NAME, paramString, null);
			httpRequest = new HttpGet(uri);
		}
		catch (URISyntaxException e)
		{
			
		}
		// Null when the URI could not be built.
		return httpRequest;
	}

	@Override
	protected PaginableModel<Contact> parseResponse(int responseCode, String response) 
	{
		PaginableModel<Contact> paginableModel = new PaginableModel<Contact>();
		try 
		{
			JSONObject jsonObject = new JSONObject(response);
			// optInt gives 0 for a missing or non-numeric counter, so an absent total_pages reads
			// as 0 instead of raising an error.
			paginableModel.setPageNumber(jsonObject.optInt("current_page"));
			paginableModel.setItemsPerPage(jsonObject.optInt("per_page"));
			paginableModel.setTotalEntries(jsonObject.optInt("total_entries"));
			paginableModel.setTotalPages(jsonObject.optInt("total_pages"));
			
			// getJSONArray throws when "items" is missing or is not an array. The catch then
			// records the error, and the returned model keeps the counters already set but has no
			// item list.
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			List<Contact> contacts = new ArrayList<Contact>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Entries that are not JSON objects are skipped, so the contact list can be
				// shorter than the array.
				JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
				if (jsonObjectItem != null) {
					JSONObject profileJSONObject = jsonObjectItem.optJSONObject("profile");
					Profile profile = new Profile(profileJSONObject);
					Contact contact = new Contact();
					// optString gives an empty string when createdAt or id is missing.
					contact.setCreatedAt(jsonObjectItem.optString("createdAt"));
					contact.setId(jsonObjectItem.optString("id"));
					contact.setProfile(profile);
					contacts.add(contact);
				}
			}
			paginableModel.setItems(contacts);
		}
		catch (JSONException e)
		{
			wsApiError = new WSApiError(responseCode, response, R.string.error_msg_contact_list);
		} catch (Exception e) {
			wsApiError = new WSApiError(responseCode, response, R.string.error_msg_contact_list);
		}
		
		return paginableModel;
			
	}
}
