package com.calrevan.model;

import org.json.JSONObject;

/**
 * Represents a contact of the user in the web service: a profile added to the user's contacts
 * 
 */
public class Contact extends Model {

	private String id = "";
	private String createdAt = "";
	private Profile profile;

	/**
	 * Default constructor
	 */
	public Contact() {
	}

	/**
	 * Instantiate a new Contact from a JSON object
	 * 
	 * @param (JSONObject) jsonObject
	 */
	public Contact(JSONObject jsonObject) {
		setId(jsonObject.optString("id"));
		setCreatedAt(jsonObject.optString("createdAt"));
		JSONObject profileJSONObject = jsonObject.optJSONObject("profile");
		if (profileJSONObject != null) {
			setProfile(new Profile(profileJSONObject));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
}
